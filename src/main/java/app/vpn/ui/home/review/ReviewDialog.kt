/*
 * Two plain dialogs for the review flow. ReviewDialog reports yes or no through its callback.
 * NegativeReviewDialog collects free text in an EditText and passes it on when Send is pressed.
 */
package app.vpn.ui.home.review

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import io.deveem.byemydpi2.R

/** Asks whether the user enjoys the app; the answer goes to [callback]. */
class ReviewDialog(private val context: Context, private val callback: (Boolean) -> Unit) {
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.review_question)
            .setPositiveButton(R.string.yes) { _, _ -> callback(true) }
            .setNegativeButton(R.string.no) { _, _ -> callback(false) }
            .show()
    }
}

/** Asks what to do better; the feedback goes to [callback]. */
class NegativeReviewDialog(private val context: Context, private val callback: (String) -> Unit) {
    fun show() {
        // The field is read only when Send is pressed, so an empty field passes an empty string.
        // Cancel never calls back.
        val input = EditText(context)
        AlertDialog.Builder(context)
            .setTitle(R.string.review_feedback)
            .setView(input)
            .setPositiveButton(R.string.send) { _, _ -> callback(input.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
