/*
 * Returns App.component from any context whose application context is the App.
 */
package components

import android.content.Context
import app.vpn.App

object ComponentLookup {
    fun fromContext(context: Context) = (context.applicationContext as App).component
}
