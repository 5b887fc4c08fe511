// Stand-in for the UI toolkit's state observer: queued change sets are sent to its callback.
package androidx.compose.runtime.snapshots

/**
 * Compose's real constructor takes a callback executor, not a callback for change sets.
 */
class SnapshotStateObserver(private val onChanged: (Set<Any>) -> Unit) {
    val pending = ArrayDeque<Set<Any>>()

    companion object {
        /** Sends every pending change set; true when any was sent. */
        fun sendNotifications(observer: SnapshotStateObserver): Boolean {
            val any = observer.pending.isNotEmpty()
            while (observer.pending.isNotEmpty()) observer.onChanged(observer.pending.removeFirst())
            return any
        }
    }
}
