/*
 * Shows the free connection limit as whole minutes in a dialog with one button.
 */
package app.vpn.ui.home.timelimitalert

import android.content.Context
import androidx.appcompat.app.AlertDialog
import data.AppPrefs
import io.deveem.byemydpi2.R

/** Tells free users how long they stay connected (the stored ConnectionTimeFree, in seconds). */
class TimeLimitAlertDialog(private val context: Context, private val prefs: AppPrefs) {
    fun show() {
        // Integer division, so the 3600-second default gives 60 and a stored 90 gives 1.
        val minutes = prefs.preferences.getLong("ConnectionTimeFree", 3600L) / 60
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.time_limit_message, minutes))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
