// Stand-ins for renamed library collection helpers.
package collections

object ListJoin {
    fun concat(first: List<*>, second: List<*>): List<Any?> = first + second
}

object CollectionSizes {
    /** The size of a collection, else [default]. */
    fun sizeOrDefault(iterable: Iterable<*>, default: Int) = (iterable as? Collection<*>)?.size ?: default
}
