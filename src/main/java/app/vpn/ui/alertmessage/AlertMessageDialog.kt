/*
 * Shows the backend's alert in an AlertDialog whose style follows the stored theme. Only the exact
 * string "dark" picks the dark dialog style; any other value, "Dark" included, gets the light one.
 * The OK button has no listener, so it only closes the dialog, and dialogTheme is also used by the
 * update dialog.
 */
package app.vpn.ui.alertmessage

import androidx.appcompat.app.AlertDialog
import app.vpn.model.AlertMessage
import app.vpn.ui.MainActivity
import io.deveem.byemydpi2.R

/** The dialog theme for the stored app theme. */
fun dialogTheme(appTheme: String) =
    if (appTheme == "dark") R.style.Theme_MaterialComponents_Dialog_Alert else R.style.Theme_MaterialComponents_Light_Dialog_Alert

/** Shows the backend's alert. */
class AlertMessageDialog(private val data: AlertMessage, private val activity: MainActivity, private val appTheme: String) {
    fun show() {
        AlertDialog.Builder(activity, dialogTheme(appTheme))
            .setTitle(data.title)
            .setMessage(data.message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
