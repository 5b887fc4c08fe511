/*
 * Casts component to type, throwing ClassCastException when it is not an instance of it.
 */
package inject

object EntryPointLookup {
    fun <T> find(type: Class<T>, component: Any): T = type.cast(component)
}
