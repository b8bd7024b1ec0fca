// Stand-in for the uni-app runtime's base types (a host program that no registry serves), with only
// the members that the plug-in calls.
package io.dcloud.uts

/** The runtime's array: a plain list. */
open class UTSArray<T> : ArrayList<T>()

/** An array literal. */
fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** Base of the objects handed to JS. */
open class UTSObject

/** Marks a field that JS always receives. */
annotation class JsonNotNull

object Math {
  fun max(a: Number, b: Number): Number = kotlin.math.max(a.toDouble(), b.toDouble())

  fun min(a: Number, b: Number): Number = kotlin.math.min(a.toDouble(), b.toDouble())
}

/** A JS function handed to the plug-in; the host implements it. */
abstract class UTSCallback {
  /** The plug-in's wrapper around this function, made once and kept here. */
  var fnJS: Any? = null

  abstract fun invoke(vararg args: Any?)
}
