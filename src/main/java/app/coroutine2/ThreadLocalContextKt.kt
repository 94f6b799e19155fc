package app.coroutine2

import app.coroutine2.internal.ThreadLocalElement
import app.coroutine2.internal.ThreadLocalKey
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Throws IllegalStateException when the current context holds no element keyed by this
 * ThreadLocal; the message includes the whole context.
 */
public suspend fun requireThreadLocalInContext(local: ThreadLocal<*>) {
	// Lookup goes through ThreadLocalKey so it finds the element that asContextElement added for
	// the same ThreadLocal.
	if (coroutineContext[ThreadLocalKey(local)] == null) {
		val s = "ThreadLocal $local is missing from context $coroutineContext"
		throw IllegalStateException(s.toString());
	}
}

/**
 * Whether the current coroutine context holds an element for [local].
 */
public suspend fun isThreadLocalInContext(local: ThreadLocal<*>): Boolean =
	coroutineContext[ThreadLocalKey(local)] != null

/**
 * Wraps this [ThreadLocal] and [value] in a [ThreadContextElement].
 *
 * @param value the value of the associated [ThreadLocal]; defaults to its current value.
 */
public fun <T> ThreadLocal<T>.asContextElement(value: T = get()): ThreadContextElement<T> =
	ThreadLocalElement(value, this)
