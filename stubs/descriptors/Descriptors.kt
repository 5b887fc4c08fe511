// Stand-ins for renamed serialization library pieces: descriptors of serialized types.
package descriptors

import kotlin.reflect.KClass

enum class KindRegistry { STRING, CONTEXTUAL, POLYMORPHIC }

interface TypeDescriptor {
    val serialName: String
    val kind: KindRegistry
    val elementNames: List<String>
}

/** Collects the elements of a descriptor being built. */
class DescriptorBuilder(val serialName: String) {
    val elementNames = ArrayList<String>()
    val elementDescriptors = ArrayList<TypeDescriptor>()

    fun element(name: String, kind: KindRegistry) {
        // A repeated name is kept, where the library's builder throws on a name already added.
        elementNames += name
        elementDescriptors += BuiltDescriptor("$serialName.$name", kind, emptyList(), DescriptorBuilder("$serialName.$name"))
    }
}

class BuiltDescriptor(
    override val serialName: String,
    override val kind: KindRegistry,
    val typeParameters: List<TypeDescriptor>,
    builder: DescriptorBuilder,
) : TypeDescriptor {
    override val elementNames: List<String> = builder.elementNames.toList()
    val childDescriptors: Array<TypeDescriptor> = builder.elementDescriptors.toTypedArray()
}

/** A descriptor tied to the class it describes. */
class ClassBoundDescriptor(val original: TypeDescriptor, val kClass: KClass<*>) : TypeDescriptor by original {
    override val serialName = "${original.serialName}<${kClass.simpleName}>"
}

/** Builds a descriptor named [name] of [kind], its elements added by [builder]. */
fun buildSerialDescriptor(name: String, kind: KindRegistry, typeParams: Array<TypeDescriptor>, builder: (DescriptorBuilder) -> Unit) =
    BuiltDescriptor(name, kind, typeParams.toList(), DescriptorBuilder(name).also(builder))
