/*
 * Shows LanguageModel.getLanguages in a list dialog whose rows show each language's name with its
 * flag drawable at the start. A pick writes its code under "Language", the key
 * MainActivity.attachBaseContext reads. It then recreates the activity so the new locale takes
 * effect at once.
 */
package app.vpn.ui.setting.dialogchangelanguage

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.vpn.App
import app.vpn.model.LanguageModel
import io.deveem.byemydpi2.R

/** Lists the languages with their flags; a pick stores it and applies it (MainActivity reads it). */
class ChangeLanguageDialogFragment : DialogFragment() {
    private val languages by lazy { createValue(this) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = object : ArrayAdapter<LanguageModel>(requireContext(), android.R.layout.simple_list_item_1, languages) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                (super.getView(position, convertView, parent) as TextView).apply {
                    text = languages[position].language
                    setCompoundDrawablesRelativeWithIntrinsicBounds(languages[position].flag, null, null, null)
                }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.language)
            .setAdapter(adapter) { _, which ->
                (requireContext().applicationContext as App).prefs.preferences.edit()
                    .putString("Language", languages[which].languageCode).apply()
                // apply updates the in-memory SharedPreferences at once, so the recreated
                // activity's attachBaseContext already reads the new code.
                requireActivity().recreate()
            }
            .create()
    }

    companion object {
        fun createValue(fragment: ChangeLanguageDialogFragment) = LanguageModel.getLanguages(fragment.requireContext())
    }
}
