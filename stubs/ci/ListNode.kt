// Stand-in for the coroutine library's list node: a node of a circular list, a lone node pointing at itself.
package ci

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

open class m {
    @Volatile @JvmField var _next: Any? = this

    /** The next node. */
    fun f(): m = b.get(this) as m

    /** Adds [node] at the end of the list that this node heads. */
    fun a(node: m) {
        var last = this
        while (last.f() !== this) last = last.f()
        node._next = this
        b.set(last, node)
    }

    companion object {
        @JvmField val b: AtomicReferenceFieldUpdater<m, Any> = AtomicReferenceFieldUpdater.newUpdater(m::class.java, Any::class.java, "_next")
    }
}
