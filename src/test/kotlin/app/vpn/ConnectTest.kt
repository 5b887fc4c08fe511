package app.vpn

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.vpn.model.Server
import com.v2ray.ang.handler.MmkvManager
import com.v2ray.ang.preference.V2RayDataStore
import data.VpnState
import io.deveem.byemydpi2.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ConnectTest : Harness() {
    private fun tap() {
        home.binding.flSwitchVpnContainer.performClick()
        idle()
    }

    /**
     * Connects, then sleeps past the quick-tap window, so the caller's next tap counts as a
     * disconnect request instead of being dropped.
     */
    private fun connect() {
        tap()
        assertEquals(VpnState.Connected, vm.vpnState.value)
        Thread.sleep(510)
    }

    @Test
    fun tapConnectsTheActiveServer() {
        launch()
        tap()
        assertEquals("Privacy shield is on", status)
        assertEquals(View.VISIBLE, home.binding.tvFreeTime.visibility)
        // A default free session ends one hour after the tap: 3,600,000 ms from now, with 5 s of
        // slack for the time the tap took.
        assertEquals(System.currentTimeMillis() + 3_600_000.0, V2RayDataStore.connectionTTL.toDouble(), 5_000.0)
        assertEquals(vm.servers.value!![0].profileIds[0], MmkvManager.getSelectServer())
    }

    @Test
    fun tapStartsNothingWithoutConsentOrProfilesAndDropsQuickTaps() {
        launch()
        // A non-null prepare result means VPN consent is still missing, so the tap must start that
        // intent instead of connecting.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        tap()
        assertEquals("consent", shadowOf(activity).nextStartedActivity.action)
        ShadowVpnService.setPrepareResult(null)
        Thread.sleep(510)
        // Index 2 has an empty profile list, so the tap shows the error toast and the state stays
        // Stopped.
        vm.selectServer(vm.servers.value!![2])
        tap()
        assertEquals("Unable to connect, please select a different country", ShadowToast.getTextOfLatestToast())
        assertEquals(VpnState.Stopped, vm.vpnState.value)
        Thread.sleep(510)
        vm.selectServer(vm.servers.value!![0])
        // The second tap falls inside the window and is ignored; had it gone through, the
        // disconnect dialog would be showing.
        tap()
        tap()
        assertNull(dialog(R.string.disconnect_vpn))
    }

    @Test
    fun freeTimeEndStopsTheVpn() {
        // One second of free time, so the session runs out during the 2-second idle below.
        prefs.edit().putLong("ConnectionTimeFree", 1).commit()
        launch()
        connect()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Tap to protect your data", status)
        assertEquals(0L, V2RayDataStore.connectionTTL)
    }

    @Test
    fun disconnectAsksThenStopsAndOffersAReviewOnce() {
        launch()
        connect()
        tap()
        val dialog = dialog(R.string.disconnect_vpn)!!
        assertEquals("Ad", ((dialog.findViewById<FrameLayout>(R.id.custom)!!.getChildAt(0) as FrameLayout).getChildAt(0) as TextView).text)
        // -1 is DialogInterface.BUTTON_POSITIVE, the confirming button.
        dialog.getButton(-1).performClick()
        // Advances the main looper by 600 ms so that work posted with a delay after the confirm
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("Tap to protect your data", status)
        val review = dialog(R.string.review_question)!!
        assertTrue(prefs.getBoolean("ReviewDialogShown", false))
        review.dismiss()
        Thread.sleep(510)
        // Second round: the review flag is already set, so no new review dialog may open.
        connect()
        tap()
        dialog(R.string.disconnect_vpn)!!.getButton(-1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // dialog() still finds the first, dismissed review dialog; since it is not showing, no
        // second one was opened.
        assertFalse(dialog(R.string.review_question)!!.isShowing)
    }

    /**
     * Calls the manager directly, without the UI, to pin how free time, ads removal and an empty
     * profile list shape a connect.
     */
    @Test
    fun managerRules() {
        val manager = app.vpnConnectionManager
        val server = Server(id = "s", description = null, country = "DE", profileIds = arrayListOf("p1"))
        MmkvManager.encodeServerConfig("cfg")
        // 600 s of free time gives a TTL 600,000 ms ahead.
        prefs.edit().putLong("ConnectionTimeFree", 600).commit()
        manager.connect(server)
        assertEquals(System.currentTimeMillis() + 600_000.0, V2RayDataStore.connectionTTL.toDouble(), 5_000.0)
        assertTrue(V2RayDataStore.connectedTime > 0)
        assertEquals("p1", MmkvManager.getSelectServer())
        // A free time of 86402 leaves no TTL set, and so does ads removal below.
        prefs.edit().putLong("ConnectionTimeFree", 86402).commit()
        manager.connect(server)
        assertEquals(0L, V2RayDataStore.connectionTTL)
        prefs.edit().putLong("ConnectionTimeFree", 600).putBoolean("AdsRemoved", true).commit()
        manager.connect(server)
        assertEquals(0L, V2RayDataStore.connectionTTL)
        // Forced to true so that the reset caused by a connect with no profiles is visible.
        manager.connected = true
        manager.connect(server.copy(profileIds = ArrayList()))
        assertFalse(manager.connected)
        assertEquals(0L, V2RayDataStore.connectedTime)
        // A failure of every profile has to be reported with the server's id, which the
        // FirebaseAnalytics log entry carries.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("vpn_all_configs_failed") && "server=s" in it.msg })
    }
}
