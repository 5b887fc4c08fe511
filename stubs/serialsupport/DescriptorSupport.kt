// Stand-in for a renamed serialization library piece.
package serialsupport

import descriptors.TypeDescriptor

object DescriptorSupport {
    /** The hash of [descriptor] with its [children]: their names and kinds. */
    fun combine(descriptor: TypeDescriptor, children: Array<TypeDescriptor>) =
        children.fold(31 * descriptor.serialName.hashCode() + descriptor.kind.hashCode()) { hash, child ->
            31 * (31 * hash + child.serialName.hashCode()) + child.kind.hashCode()
        }
}
