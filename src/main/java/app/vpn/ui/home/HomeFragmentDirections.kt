/*
 * Builds the NavDirections for the home screen's three actions. Only the paywall action carries an
 * argument, the "source" string, which getArguments puts into a fresh Bundle on each call.
 */
package app.vpn.ui.home

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import io.deveem.byemydpi2.R

/** The home screen's navigation actions, as Safe Args writes them. */
class HomeFragmentDirections private constructor() {
    /**
     * As a data class, two directions with the same source compare equal.
     */
    private data class ActionHomeFragmentToPaywallFragment(val source: String) : NavDirections {
        override fun getActionId() = R.id.action_homeFragment_to_paywallFragment

        override fun getArguments() = Bundle().apply { putString("source", source) }
    }

    companion object {
        fun actionHomeFragmentToServerListFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_homeFragment_to_serverListFragment)

        fun actionHomeFragmentToSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_homeFragment_to_settingsFragment)

        fun actionHomeFragmentToPaywallFragment(source: String): NavDirections = ActionHomeFragmentToPaywallFragment(source)
    }
}
