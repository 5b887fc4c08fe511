package xh

/** Block for a sequence that yields the child jobs of [job]. */
fun p1_2(job: o1_2): suspend SequenceScope<q_2>.() -> Unit = {
    when (val state = o1_2.b.get(job)) {
        is p_2 -> yield(state.f)
        is e1_2 -> {
            val list = state.b()
            if (list != null) {
                // Walk the node list and yield every child node it holds
                var node = ci.m.b.get(list) as ci.m
                // The list is circular: the walk stops on returning to the head, so an empty list
                // yields nothing.
                while (node != list) {
                    if (node is p_2) {
                        yield(node.f)
                    }
                    node = node.f()
                }
            }
        }
    }
}
