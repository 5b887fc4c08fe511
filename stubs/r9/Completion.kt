// Stand-in for the coroutine library's completion-handler registration.
package r9

import xh.i1_2
import xh.o1_2
import xh.o_2

object d {
    /**
     * Adds [node] to [job]'s nodes (a lone node becomes the state itself), or runs it at once with the
     * settled state when [invokeImmediately]. The node is the handle.
     */
    fun y(job: o1_2, invokeImmediately: Boolean, node: o_2): Any? {
        while (true) {
            val state = o1_2.b.get(job)
            when {
                state is i1_2 && state.c && state.f() === state -> if (o1_2.b.compareAndSet(job, state, node)) return node
                state is i1_2 -> { state.a(node); return node }
                state is o_2 -> o1_2.b.compareAndSet(job, state, i1_2(true).also { it.a(state) })
                else -> { if (invokeImmediately) node.a(state); return null }
            }
        }
    }
}
