/*
 * Reads the stored FirstLaunch flag on first access, and it is true when the flag was never
 * written. Nothing in this class sets it.
 */
package app.vpn.ui.splash

import androidx.fragment.app.Fragment
import app.vpn.App

/** The start screen. */
class SplashFragment : Fragment() {
    val firstLaunch by lazy { createValue(this) }

    companion object {
        fun createValue(fragment: SplashFragment) =
            (fragment.requireContext().applicationContext as App).prefs.preferences.getBoolean("FirstLaunch", true)
    }
}
