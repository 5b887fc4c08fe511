/*
 * Exposes the App's shared AppPrefs, looked up on first access. That access must come while the
 * fragment is attached, because requireContext throws otherwise.
 */
package app.vpn.ui.account

import androidx.fragment.app.Fragment
import app.vpn.App

/** The account screen. */
class AccountFragment : Fragment() {
    val prefs by lazy { createValue(this) }

    companion object {
        fun createValue(fragment: AccountFragment) = (fragment.requireContext().applicationContext as App).prefs
    }
}
