// Stand-in for the background-work library's preferences.
package androidx.work.impl.utils

import android.content.SharedPreferences

/**
 * Keeps the last cancel-all time as a long in the given SharedPreferences, reading 0 until one is
 * set.
 */
class PreferenceUtils(private val prefs: SharedPreferences) {
    fun getLastCancelAllTimeMillis() = prefs.getLong("last_cancel_all_time_ms", 0L)

    fun setLastCancelAllTimeMillis(time: Long) = prefs.edit().putLong("last_cancel_all_time_ms", time).apply()
}
