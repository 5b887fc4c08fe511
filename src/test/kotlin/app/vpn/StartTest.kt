package app.vpn

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.vpn.model.AlertMessage
import app.vpn.model.Release
import app.vpn.ui.MainViewModel
import app.vpn.viewmodel.AppViewModelFactory
import com.v2ray.ang.handler.MmkvManager
import com.v2ray.ang.service.V2RayServiceManager
import io.deveem.byemydpi2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest : Harness() {
    /** The app's start, also the README's start command: it prints what the home screen shows. */
    @Test
    fun start() {
        launch()
        val b = home.binding
        waitFor { b.sivFlag.drawable != null }
        println("Home screen: status \"$status\", server \"${b.tvCountryName.text}\" (${b.tvFreeOrPremiumServer.text})")
        assertEquals("Tap to protect your data", status)
        assertEquals(View.VISIBLE, b.tvPremium.visibility)
        assertEquals("Ad", (b.adBannerContainer.getChildAt(0) as TextView).text)
        assertFalse(prefs.getBoolean("FirstLaunch", true))
        assertEquals("Germany", b.tvCountryName.text)
        assertEquals("Free", b.tvFreeOrPremiumServer.text)
        val germany = vm.servers.value!![0]
        assertEquals(backend.url + "/flags/de.png", germany.flagUrl)
        // Each profile id is the MMKV key for that profile's config.
        assertEquals("vless://de-1@de.example.com:443?security=tls", MmkvManager.decodeServerConfig(germany.profileIds[0]))
        // The third server has no profiles; ConnectTest relies on this for its failure case.
        assertTrue(vm.servers.value!![2].profileIds.isEmpty())
    }

    @Test
    fun factoryBuildsTheActivityViewModelWhateverClassIsAsked() {
        launch()
        // The factory ignores the class it is asked for, so requesting plain ViewModel still
        // yields MainViewModel.
        val made: ViewModel = AppViewModelFactory(home.requireContext()).create(ViewModel::class.java, MutableCreationExtras())
        assertTrue(made is MainViewModel)
        assertNotNull(vm.extrasHolder.extras)
    }

    @Test
    fun ownedUntilAdsAreRemovedAndSeededFromARunningService() {
        // Both are set before launch so the home screen sees them on its first draw.
        prefs.edit().putBoolean("AdsRemoved", true).commit()
        V2RayServiceManager.running.value = true
        launch()
        assertEquals(View.GONE, home.binding.tvPremium.visibility)
        assertEquals("Privacy shield is on", status)
        assertEquals(View.GONE, home.binding.tvFreeTime.visibility)
    }

    @Test
    fun refusedTokenLeavesTheServersAsTheyWere() {
        launch()
        assertTrue(vm.servers.value!!.isNotEmpty())
        val before = vm.servers.value
        vm.getApiServers("")
        waitFor { ShadowLog.getLogsForTag("MainViewModel").isNotEmpty() }
        assertSame(before, vm.servers.value)
    }

    @Test
    fun alertAndUpdateShowOnceAndOnlyAboveVersion16() {
        launch()
        assertNotNull(ShadowDialog.getShownDialogs().find { it.findViewById<TextView>(android.R.id.message)?.text == "Some servers restart tonight." })
        val update = dialog(R.string.update_available)!!
        update.getButton(-1).performClick()
        idle()
        assertEquals("https://example.com/app", shadowOf(activity).nextStartedActivity.dataString)
        val shown = ShadowDialog.getShownDialogs().size
        // New alert and release values after the first dialogs must not open new ones.
        vm.alertMessage.value = AlertMessage("Again", "Once only")
        vm.lastRelease.value = Release(18, "https://example.com/18")
        idle()
        // Clearing the shown marker leaves only the version rule to block release 16, and the
        // marker staying null shows that nothing was shown.
        vm.lastReleaseDialogShown.value = null
        vm.lastRelease.value = Release(16, "https://example.com/16")
        idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertNull(vm.lastReleaseDialogShown.value)
    }
}
