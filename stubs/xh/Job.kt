// Stand-in for the coroutine library's job core, under the names of the original build.
package xh

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A child job. */
interface q_2

/** An unsettled state; [b] is its node list, if it has one. */
interface e1_2 {
    fun b(): ci.m?
}

/** A node list as a job's state; [c] tells whether the job has started. */
class i1_2(@Volatile @JvmField var c: Boolean) : ci.m(), e1_2 {
    override fun b() = this
}

/** A completion node, run with the settled state. */
abstract class o_2 : ci.m(), e1_2 {
    override fun b(): ci.m? = null

    abstract fun a(state: Any?)
}

/** The node of the child job [f]. */
class p_2(@JvmField val f: q_2) : o_2() {
    override fun a(state: Any?) {}
}

/** A failed job's state. */
class v_2(@JvmField val a: Throwable)

/** A settled result that is itself an unsettled-state type, boxed. */
class t1_2(@JvmField val state: e1_2) {
    companion object {
        fun a(state: Any?) = if (state is t1_2) state.state else state
    }
}

private class SelectNode(val select: fi.g<*>, val value: (Any?) -> Any?) : o_2() {
    override fun a(state: Any?) = select.h(value(state))
}

open class o1_2(active: Boolean = true) : q_2 {
    @Volatile @JvmField var _state: Any? = i1_2(active)

    /** Starts the job: 1 started now, 0 already started, -1 the state has changed and must be read again. */
    open fun d0(state: Any?): Int {
        if (b.get(this) !== state) return -1
        if (state is i1_2 && !state.c) {
            state.c = true
            return 1
        }
        return 0
    }

    /** The await node: hands a failure as it is, other results unboxed. */
    fun d(select: fi.g<*>): o_2 = SelectNode(select) { if (it is v_2) it else t1_2.a(it) }

    /** The join node: selects Unit. */
    fun e(select: fi.g<*>): o_2 = SelectNode(select) { Unit }

    /** Settles the job with [result] (a v_2 for a failure) and runs its nodes; false when already settled. */
    fun k(result: Any?): Boolean {
        while (true) {
            val state = b.get(this) as? e1_2 ?: return false
            val settled = if (result is e1_2) t1_2(result) else result
            if (!b.compareAndSet(this, state, settled)) continue
            val list = state.b()
            if (list == null) (state as o_2).a(settled)
            var node = list?.f()
            while (node != null && node !== list) {
                (node as o_2).a(settled)
                node = node.f()
            }
            return true
        }
    }

    companion object {
        @JvmField val b: AtomicReferenceFieldUpdater<o1_2, Any> = AtomicReferenceFieldUpdater.newUpdater(o1_2::class.java, Any::class.java, "_state")
    }
}
