// Stand-ins for the background-work library: a queue of work names, enqueued and cancelled.
package androidx.work.impl

import androidx.work.impl.utils.PreferenceUtils

class WorkManagerImpl(val preferenceUtils: PreferenceUtils) {
    val queue = ArrayList<String>()

    companion object {
        /** Cancels all work and stamps the time. */
        fun cancelAllWork(manager: WorkManagerImpl) {
            // Runs at once, whereas WorkManager's cancelAllWork runs on its task executor.
            manager.queue.clear()
            manager.preferenceUtils.setLastCancelAllTimeMillis(System.currentTimeMillis())
        }
    }
}

class WorkContinuationImpl(val manager: WorkManagerImpl, val work: List<String>) {
    companion object {
        /** Enqueues the work. */
        fun enqueue(continuation: WorkContinuationImpl) = continuation.manager.queue.addAll(continuation.work)
    }
}
