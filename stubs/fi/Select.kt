// Stand-in for the coroutine library's select: the instance keeps its result and its dispose handle.
package fi

interface SelectInstance<R> {
    /** Hands [result] to the select. */
    fun select(result: Any?)
}

class SelectImplementation<R> : SelectInstance<R> {
    @JvmField var result: Any? = null
    @JvmField var disposeHandle: Any? = null

    override fun select(result: Any?) { this.result = result }
}
