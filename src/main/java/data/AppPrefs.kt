/*
 * Wraps the private "app_prefs" SharedPreferences. The getters read on every access, so a write
 * elsewhere shows on the next read.
 */
package data

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings. */
class AppPrefs(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** Set only by a completed purchase. */
    val adsRemoved get() = preferences.getBoolean("AdsRemoved", false)
    val adNetwork get() = preferences.getString("AdNetwork", "admob")!!
    val appTheme get() = preferences.getString("AppTheme", "light")!!

    fun isPremium() = adsRemoved
}
