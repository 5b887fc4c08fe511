/*
 * Two loggers over android.util.Log. Logger.tag returns a new Tagged on every call. LoggerHolder
 * keeps one TagLogger whose tag stays set for every later debug call until it is changed.
 */
package logging

import android.util.Log

/** Logs under the tag given by [tag]. */
object Logger {
    fun tag(tag: String) = Tagged(tag)

    class Tagged(private val tag: String) {
        fun d(message: String) = Log.d(tag, message)

        fun e(message: String) = Log.e(tag, message)
    }
}

/** A shared logger whose tag is set before each message. */
object LoggerHolder {
    val logger = TagLogger()

    class TagLogger {
        private var tag = "App"

        fun tag(tag: String) { this.tag = tag }

        fun debug(message: String) = Log.d(tag, message)
    }
}
