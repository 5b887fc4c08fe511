// Stand-in for a renamed library piece: a body with no arguments that yields a value.
package functions

interface Producer {
    fun invoke(): Any?
}
