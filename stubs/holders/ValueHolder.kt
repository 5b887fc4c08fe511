// Stand-in for a renamed library piece: holds the initializer of a lazy value.
package holders

class ValueHolder(val initializer: () -> Any?) {
    companion object {
        fun createValue(holder: ValueHolder) = holder.initializer()
    }
}
