/*
 * Confirms a disconnect in a dialog whose body is an empty FrameLayout, handed to showAd before
 * the dialog is built. Disconnect calls onDisconnect and Cancel calls onCancel. Closing the dialog
 * any other way calls neither.
 */
package app.vpn.ui.home.disabledialog

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import io.deveem.byemydpi2.R

/** Asks before disconnecting; [showAd] fills the dialog's rectangle ad slot. */
class DisconnectVPNDialog(
    private val context: Context,
    private val showAd: (ViewGroup) -> Unit,
    private val onCancel: () -> Unit,
    private val onDisconnect: () -> Unit,
) {
    fun show() {
        val adSlot = FrameLayout(context)
        showAd(adSlot)
        AlertDialog.Builder(context)
            .setTitle(R.string.disconnect_vpn)
            .setView(adSlot)
            .setPositiveButton(R.string.disconnect) { _, _ -> onDisconnect() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            .show()
    }
}
