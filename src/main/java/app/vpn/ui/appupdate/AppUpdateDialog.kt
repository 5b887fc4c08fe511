/*
 * Offers the latest release in a dialog styled by dialogTheme. Update sends an ACTION_VIEW intent
 * for release.url, so the app that handles that URL opens it. Cancel has no listener, so it only
 * closes the dialog.
 */
package app.vpn.ui.appupdate

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.vpn.model.Release
import app.vpn.ui.alertmessage.dialogTheme
import io.deveem.byemydpi2.R

/** Offers the latest release; its button opens the release's URL. */
class AppUpdateDialog(private val context: Context, private val release: Release, private val appTheme: String) {
    fun show() {
        AlertDialog.Builder(context, dialogTheme(appTheme))
            .setTitle(R.string.update_available)
            .setPositiveButton(R.string.update) { _, _ -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release.url))) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
