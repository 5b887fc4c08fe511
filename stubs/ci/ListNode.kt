// Stand-in for the coroutine library's list node: a node of a circular list, a lone node pointing at itself.
package ci

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

open class ListNode {
    @Volatile @JvmField var _next: Any? = this

    fun next(): ListNode = NEXT.get(this) as ListNode

    /** Adds [node] at the end of the list that this node heads. */
    fun addLast(node: ListNode) {
        var last = this
        while (last.next() !== this) last = last.next()
        node._next = this
        // Uses a plain set, whereas the coroutine library's list links nodes by compare-and-set.
        NEXT.set(last, node)
    }

    companion object {
        @JvmField val NEXT: AtomicReferenceFieldUpdater<ListNode, Any> = AtomicReferenceFieldUpdater.newUpdater(ListNode::class.java, Any::class.java, "_next")
    }
}
