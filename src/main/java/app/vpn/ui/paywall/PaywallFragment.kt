/*
 * Builds the offer screen in code as a vertical column with a text and a Buy button. Buy starts
 * the "premium" purchase through BillingClient. Its callback either stores AdsRemoved, which
 * AppPrefs.adsRemoved and isPremium read, or shows a toast.
 */
package app.vpn.ui.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.vpn.App
import billing.BillingClient
import io.deveem.byemydpi2.R
import utils.showToast

/** The Premium offer; a paid purchase removes the ads. */
class PaywallFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.paywall_offer) })
            addView(Button(context).apply {
                setText(R.string.buy)
                setOnClickListener { buy() }
            })
        }

    /**
     * Only a paid result writes the flag, so a cancelled purchase leaves the ads on; nothing here
     * clears the flag.
     */
    private fun buy() = BillingClient.purchase(requireActivity(), "premium") { paid ->
        if (paid) {
            (requireContext().applicationContext as App).prefs.preferences.edit().putBoolean("AdsRemoved", true).apply()
        } else {
            showToast(getString(R.string.purchase_not_completed))
        }
    }
}
