// Stand-ins for renamed library string helpers.
package text

object Prefixes {
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean) = text.startsWith(prefix, ignoreCase)
}

object Search {
    /** The index of [needle] in [text] from [from], or -1. */
    fun find(needle: String, text: String, from: Int) = text.indexOf(needle, from)
}
