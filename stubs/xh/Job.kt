// Stand-in for the coroutine library's job core.
package xh

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

interface ChildJob

/** An unsettled state; [list] is its node list, if it has one. */
interface Incomplete {
    fun list(): ci.ListNode?
}

/** A node list as a job's state. */
class NodeList(@Volatile @JvmField var started: Boolean) : ci.ListNode(), Incomplete {
    override fun list() = this
}

/** A completion node, run with the settled state. */
abstract class JobNode : ci.ListNode(), Incomplete {
    override fun list(): ci.ListNode? = null

    abstract fun invoke(state: Any?)
}

class ChildNode(@JvmField val child: ChildJob) : JobNode() {
    /**
     * Does nothing, where the library's child node cancels its child.
     */
    override fun invoke(state: Any?) {}
}

/** A failed job's state. */
class CompletedExceptionally(@JvmField val cause: Throwable)

/** A settled result that is itself an unsettled-state type, boxed. */
class IncompleteStateBox(@JvmField val state: Incomplete) {
    companion object {
        fun unboxState(state: Any?) = if (state is IncompleteStateBox) state.state else state
    }
}

private class SelectNode(val select: fi.SelectInstance<*>, val value: (Any?) -> Any?) : JobNode() {
    override fun invoke(state: Any?) = select.select(value(state))
}

open class JobSupport(active: Boolean = true) : ChildJob {
    /**
     * Starts as an empty node list, where the library starts with a shared empty state object.
     */
    @Volatile @JvmField var _state: Any? = NodeList(active)

    /** Starts the job: 1 started now, 0 already started, -1 the state has changed and must be read again. */
    open fun startInternal(state: Any?): Int {
        // Reads then sets started without compare-and-set, unlike the library.
        if (STATE.get(this) !== state) return -1
        if (state is NodeList && !state.started) {
            state.started = true
            return 1
        }
        return 0
    }

    /** The await node: hands a failure as it is, other results unboxed. */
    fun onAwaitNode(select: fi.SelectInstance<*>): JobNode = SelectNode(select) { if (it is CompletedExceptionally) it else IncompleteStateBox.unboxState(it) }

    /** The join node: selects Unit. */
    fun onJoinNode(select: fi.SelectInstance<*>): JobNode = SelectNode(select) { Unit }

    /** Settles the job with [result] (a CompletedExceptionally for a failure) and runs its nodes; false when already settled. */
    fun complete(result: Any?): Boolean {
        // Skips the library's finishing phase for children and cancellation.
        while (true) {
            val state = STATE.get(this) as? Incomplete ?: return false
            val settled = if (result is Incomplete) IncompleteStateBox(result) else result
            if (!STATE.compareAndSet(this, state, settled)) continue
            val list = state.list()
            if (list == null) (state as JobNode).invoke(settled)
            var node = list?.next()
            while (node != null && node !== list) {
                (node as JobNode).invoke(settled)
                node = node.next()
            }
            return true
        }
    }

    companion object {
        @JvmField val STATE: AtomicReferenceFieldUpdater<JobSupport, Any> = AtomicReferenceFieldUpdater.newUpdater(JobSupport::class.java, Any::class.java, "_state")
    }
}
