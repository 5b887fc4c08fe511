/*
 * Schedules block on the main looper. No handle is returned, so the post cannot be cancelled.
 */
package timing

import android.os.Handler
import android.os.Looper

object DelayUtil {
    /** Runs [block] on the main thread after [ms] milliseconds. */
    fun delayed(ms: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(block, ms)
    }
}
