// Stand-in for a renamed library piece: a class named by a string.
package reflection

class TypeRef(val name: String) {
    fun resolve(): Class<*> = Class.forName(name)
}
