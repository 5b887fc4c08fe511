// Stand-in for the store's billing service: no store here, so every purchase answers unpaid.
package billing

import android.app.Activity

object BillingClient {
    fun purchase(activity: Activity, productId: String, onResult: (paid: Boolean) -> Unit) = onResult(false)
}
