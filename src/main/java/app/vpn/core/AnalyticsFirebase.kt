/*
 * Wraps FirebaseAnalytics with named events. Each helper builds a fresh Bundle, adds its
 * parameters and passes it to logEvent, which swaps the argument order for the SDK call.
 */
package app.vpn.core

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's analytics events. */
class AnalyticsFirebase(context: Context) {
    private val analytics = FirebaseAnalytics.getInstance(context)

    fun logEvent(bundle: Bundle, name: String) = analytics.logEvent(name, bundle)

    fun logVPNFirstConnect() = logEvent(newBundle(), "vpn_first_connect")

    fun logServerConnect(serverId: String) = logEvent(newBundle().apply { putString("server", serverId) }, "server_connect")

    companion object {
        fun newBundle() = Bundle()
    }
}
