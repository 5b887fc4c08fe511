// Stand-in for the coroutine library's select: the instance keeps its result and its dispose handle.
package fi

interface g<R> {
    /** Hands [result] to the select. */
    fun h(result: Any?)
}

class e<R> : g<R> {
    @JvmField var f: Any? = null
    @JvmField var d: Any? = null

    override fun h(result: Any?) { f = result }
}
