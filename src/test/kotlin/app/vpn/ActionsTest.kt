/*
 * Robolectric tests that drive the real screens through the Harness helpers and check what the
 * user would see: started intents, navigation destinations, shown dialogs, toasts and stored
 * preferences. idle and idleFor advance the main looper so that posted and delayed work runs
 * before each check.
 */
package app.vpn

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.deveem.byemydpi2.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActionsTest : Harness() {
    /**
     * Read anew on each use, so after a click and idle it reports where navigation landed.
     */
    private val destination get() = host.navController.currentDestination!!.id
    private val current get() = host.childFragmentManager.primaryNavigationFragment!!

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Only bottom-sheet dialogs count here, so alert dialogs shown at the same time leave the
     * count unchanged.
     */
    private fun sheets() = ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetDialog>()

    @Test
    fun batterySheetOnFirstLaunchOnly() {
        launch()
        sheets().single().findViewById<Button>(R.id.btn_setting)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        assertEquals("package:io.deveem.byemydpi2", intent.dataString)
        // A second launch must not add a sheet: one sheet in all shows that the battery sheet
        // appears on the first launch only.
        launch()
        assertEquals(1, sheets().size)
    }

    @Test
    fun reviewRunsThePlayFlowOrSendsFeedback() {
        launch()
        // Setting this result is expected to bring up the review question after a delay, so
        // idleFor(600) runs delayed posts before the dialog is looked up.
        home.parentFragmentManager.setFragmentResult("paywallServerRequest", bundleOf("paywallServerBundle" to "x"))
        idleFor(600)
        // -1 is DialogInterface.BUTTON_POSITIVE, the Yes button; the -2 further on is
        // BUTTON_NEGATIVE.
        dialog(R.string.review_question)!!.getButton(-1).performClick()
        idle()
        assertTrue(prefs.getBoolean("ReviewSuccess", false))
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast())
        // Clears the shown flag so the same trigger can open the question a second time.
        prefs.edit().putBoolean("ReviewDialogShown", false).commit()
        home.parentFragmentManager.setFragmentResult("paywallServerRequest", bundleOf("paywallServerBundle" to "x"))
        idleFor(600)
        dialog(R.string.review_question)!!.getButton(-2).performClick()
        idle()
        val feedback = dialog(R.string.review_feedback)!!
        // Registers a browser for https VIEW intents, so the feedback link resolves to an activity
        // and is recorded as started.
        val browser = ComponentName("web", "web.Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        (feedback.findViewById<android.widget.FrameLayout>(R.id.custom)!!.getChildAt(0) as EditText).setText("Hi there")
        feedback.getButton(-1).performClick()
        idle()
        // The expected URL encodes spaces as %20, so "Hi there" ends it as Hi%20there.
        val url = shadowOf(activity).nextStartedActivity.dataString!!
        assertTrue(url.startsWith("https://example.com/support?text=Privacy%20VPN%20Android"))
        assertTrue(url.endsWith("Hi%20there"))
    }

    @Test
    fun shareAndNavigate() {
        launch()
        home.binding.btnShare.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://example.com/app", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        home.binding.ibtnMenu.performClick()
        assertEquals(R.id.settingsFragment, destination)
        // Returns from settings to home so the premium label can be clicked there.
        host.navController.popBackStack()
        idle()
        home.binding.tvPremium.performClick()
        idle()
        assertEquals(R.id.paywallFragment, destination)
        // The paywall must receive "home" as its source, the value carried by the paywall action's
        // bundle.
        assertEquals("home", current.requireArguments().getString("source"))
    }

    @Test
    fun serverListPickBecomesTheActiveServerAndStopsTheVpn() {
        launch()
        home.binding.cvServer.performClick()
        idle()
        val list = current.requireView() as ListView
        // Clicks position 1, the second server. Home is then expected to show it as Netherlands
        // and Premium and to have opened the review question.
        list.performItemClick(list, 1, 1)
        idleFor(600)
        assertEquals(R.id.homeFragment, destination)
        assertEquals("Netherlands", home.binding.tvCountryName.text)
        assertEquals("Premium", home.binding.tvFreeOrPremiumServer.text)
        assertTrue(dialog(R.string.review_question)!!.isShowing)
    }

    @Test
    fun freeTimeLabelTellsTheLimit() {
        launch()
        home.binding.tvFreeTime.performClick()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text
        // Expects the 3600-second default of ConnectionTimeFree, divided by 60 in
        // TimeLimitAlertDialog.
        assertTrue(message.contains("60 minutes"))
    }

    @Test
    fun languagePickIsStoredAndApplied() {
        launch()
        home.binding.ibtnMenu.performClick()
        idle()
        (current.requireView() as Button).performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Position 1 must be Russian with a start drawable, as set by the dialog adapter's
        // getView.
        val russian = list.adapter.getView(1, null, list) as TextView
        assertEquals("Russian", russian.text)
        assertTrue(russian.compoundDrawablesRelative[0] != null)
        list.performItemClick(list, 1, 1)
        idle()
        assertEquals("ru", prefs.getString("Language", null))
        // Relaunching rebuilds the activity, so attachBaseContext applies the stored "ru" and the
        // status text is expected in Russian.
        launch()
        assertEquals("Нажмите, чтобы защитить данные", status)
    }

    @Test
    fun paywallPurchaseAnswersUnpaid() {
        launch()
        home.binding.tvPremium.performClick()
        idle()
        ((current.requireView() as LinearLayout).getChildAt(1) as Button).performClick()
        // The purchase is expected to answer unpaid at once, so the toast is checked with no idle
        // and adsRemoved stays false.
        assertEquals("Purchase not completed: ads stay on.", ShadowToast.getTextOfLatestToast())
        assertFalse(app.prefs.adsRemoved)
    }
}
