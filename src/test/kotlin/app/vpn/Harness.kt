package app.vpn

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.vpn.ui.MainActivity
import app.vpn.ui.MainViewModel
import app.vpn.ui.home.HomeFragment
import backend.BackendServer
import com.v2ray.ang.service.V2RayServiceManager
import io.deveem.byemydpi2.R
import java.io.File
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** Starts the backend stand-in and the app as the program joins them. */
abstract class Harness {
    lateinit var backend: BackendServer
    lateinit var activity: MainActivity
    private var controller: ActivityController<MainActivity>? = null
    val app get() = RuntimeEnvironment.getApplication() as App
    val prefs get() = app.prefs.preferences
    val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val home get() = host.childFragmentManager.primaryNavigationFragment as HomeFragment
    val vm get() = ViewModelProvider(activity)[MainViewModel::class.java]
    val status get() = home.binding.tvStatus.text.toString()

    /**
     * V2RayServiceManager.running and the VPN prepare result are static, so without this reset a
     * value set by one test would leak into the next.
     */
    @Before
    fun startBackend() {
        V2RayServiceManager.running.value = false
        ShadowVpnService.setPrepareResult(null)
        // Port 0 lets the system pick a free port.
        backend = BackendServer(0, File("stubs/backend/data"))
        prefs.edit().putString("backend_url", backend.url + "/servers").commit()
    }

    /** Ends the activity too, so that its observers leave the service's shared state. */
    @After
    fun stop() {
        // Safe calls, because a test may never call launch().
        controller?.pause()?.stop()?.destroy()
        backend.stop()
    }

    fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        waitFor { vm.servers.value != null }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(condition: () -> Boolean) {
        // Polls every 10 ms for at most 5 s, idling the main looper each round so that posts from
        // background threads land; on timeout, check throws.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * Shown dialogs stay in the list after they are dismissed, so this returns the most recent
     * AlertDialog with that title, whether or not it is showing.
     */
    fun dialog(title: Int) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.findViewById<TextView>(R.id.alertTitle)?.text == activity.getString(title) }
}
