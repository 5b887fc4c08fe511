// Stand-in for a renamed library collection helper.
package collections

object CollectionSizes {
    /** The size of a collection, else [default]. */
    fun sizeOrDefault(iterable: Iterable<*>, default: Int) = (iterable as? Collection<*>)?.size ?: default
}
