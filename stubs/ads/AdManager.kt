// Stand-in for the ad networks: there is no ad network here. Loads call back at once, shows call
// their callback without an ad, and an ad slot gets a plain "Ad" label.
package ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import data.AppPrefs

class AdManager(private val prefs: AppPrefs) {
    val admobManager = AdmobManager()
    val yandexAdManager = YandexAdManager()
    val easyAdManager = EasyAdManager()
    val currentAdNetwork: String get() = prefs.adNetwork

    fun loadInterstitialAd(onLoaded: () -> Unit) = onLoaded()

    fun showInterstitialAd(activity: Activity, onClosed: () -> Unit) = onClosed()

    fun showBannerAd(context: Context, container: ViewGroup) = fill(container)

    fun loadRectangleBannerAd(context: Context) {}

    fun showRectangleBannerAd(container: ViewGroup) = fill(container)

    private fun fill(container: ViewGroup) {
        container.removeAllViews()
        container.addView(TextView(container.context).apply { text = "Ad" })
    }
}

class AdmobManager {
    fun isInterstitialAdLoaded() = false
}

class YandexAdManager {
    val interstitialAd: Any? = null

    fun load(onLoaded: () -> Unit) = onLoaded()
}

class EasyAdManager {
    val interstitialAd: Any? = null

    fun load(onLoaded: () -> Unit) = onLoaded()
}
