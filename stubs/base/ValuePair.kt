// Stand-in for a renamed library piece: a pair of values.
package base

typealias ValuePair<A, B> = Pair<A, B>
