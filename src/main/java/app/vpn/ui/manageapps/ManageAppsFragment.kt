/*
 * Lists every installed application from the package manager on first access to installedApps.
 * That access needs the fragment to be attached.
 */
package app.vpn.ui.manageapps

import androidx.fragment.app.Fragment

/** The screen of the apps that bypass the VPN. */
class ManageAppsFragment : Fragment() {
    val installedApps by lazy { createValue(this) }

    companion object {
        fun createValue(fragment: ManageAppsFragment) = fragment.requireContext().packageManager.getInstalledApplications(0)
    }
}
