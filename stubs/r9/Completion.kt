// Stand-in for the coroutine library's completion-handler registration.
package r9

import xh.JobNode
import xh.JobSupport
import xh.NodeList

object Completion {
    /**
     * Adds [node] to [job]'s nodes (a lone node becomes the state itself), or runs it at once with the
     * settled state when [invokeImmediately]. The node is the handle.
     */
    fun invokeOnCompletion(job: JobSupport, invokeImmediately: Boolean, node: JobNode): Any? {
        while (true) {
            val state = JobSupport.STATE.get(job)
            // A settled job gives null, where the library returns NonDisposableHandle.
            when {
                state is NodeList && state.started && state.next() === state -> if (JobSupport.STATE.compareAndSet(job, state, node)) return node
                state is NodeList -> { state.addLast(node); return node }
                state is JobNode -> JobSupport.STATE.compareAndSet(job, state, NodeList(true).also { it.addLast(state) })
                else -> { if (invokeImmediately) node.invoke(state); return null }
            }
        }
    }
}
