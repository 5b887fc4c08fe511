/*
 * The settings screen is a single button built in code. Tapping it shows the language dialog under
 * this fragment's child fragment manager, tagged "language", so the dialog is tied to this
 * fragment.
 */
package app.vpn.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.vpn.ui.setting.dialogchangelanguage.ChangeLanguageDialogFragment
import io.deveem.byemydpi2.R

/** The settings: the language choice. */
class SettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        Button(requireContext()).apply {
            setText(R.string.language)
            setOnClickListener { ChangeLanguageDialogFragment().show(childFragmentManager, "language") }
        }
}
