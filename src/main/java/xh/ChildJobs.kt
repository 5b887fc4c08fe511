/*
 * Builds the body of a sequence over a job's direct children by reading its state once. A lone
 * ChildNode state yields that one child. An Incomplete state with a node list yields every
 * ChildNode in that list. Any other state, or a null list, yields nothing.
 */
package xh

/** Block for a sequence that yields the child jobs of [job]. */
fun childJobs(job: JobSupport): suspend SequenceScope<ChildJob>.() -> Unit = {
    when (val state = JobSupport.STATE.get(job)) {
        is ChildNode -> yield(state.child)
        is Incomplete -> {
            val list = state.list()
            if (list != null) {
                // Walk the node list and yield every child node it holds
                var node = ci.ListNode.NEXT.get(list) as ci.ListNode
                // The list is circular: the walk stops on returning to the head, so an empty list
                // yields nothing.
                while (node != list) {
                    if (node is ChildNode) {
                        yield(node.child)
                    }
                    node = node.next()
                }
            }
        }
    }
}
