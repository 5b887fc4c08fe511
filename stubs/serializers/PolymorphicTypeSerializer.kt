// Stand-in for a renamed serialization library piece: the serializer of a class hierarchy.
package serializers

import kotlin.reflect.KClass

class PolymorphicTypeSerializer(val baseClass: KClass<*>)
