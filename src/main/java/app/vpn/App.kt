/*
 * Holds the process-wide objects, each built lazily on first read, and the component that hands
 * them out. Reading vpnConnectionManager builds prefs and analyticsFirebase first, and onCreate
 * only initializes MmkvManager.
 */
package app.vpn

import ads.AdManager
import android.app.Application
import app.vpn.core.AnalyticsFirebase
import app.vpn.core.VpnConnectionManager
import com.v2ray.ang.handler.MmkvManager
import data.AppPrefs
import di.ComponentImpl

/** The application: holds the shared objects and the component that hands them out. */
class App : Application() {
    val prefs by lazy { AppPrefs(this) }
    val analyticsFirebase by lazy { AnalyticsFirebase(this) }
    val vpnConnectionManager by lazy { VpnConnectionManager(this, prefs, analyticsFirebase) }
    val adManager by lazy { AdManager(prefs) }
    val component = ComponentImpl(this)

    override fun onCreate() {
        super.onCreate()
        MmkvManager.init(this)
    }
}
