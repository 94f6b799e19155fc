// Relies on internals of kotlinx.coroutines and the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine3

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs the lambda at once on the caller's thread, with no dispatcher, and installs the
 * completion's thread context only for that first synchronous run. A result or throw is sent to
 * the completion right away. A suspension leaves resuming to the lambda itself.
 */
internal fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) {
    val wrappedCompletion = probeCoroutineCreated(completion)
    val result: Any? = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(wrappedCompletion)
        } finally {
            // Restoring in finally puts the caller's thread-local state back even when the block
            // throws, before the catch forwards the exception.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        wrappedCompletion.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the block resumes the completion later, so resuming here too would
    // complete it twice.
    if (result !== COROUTINE_SUSPENDED) @Suppress("UNCHECKED_CAST") wrappedCompletion.resume(result as T)
}
/**
 * Same flow as the overload above, with receiver passed as the block's this.
 */
internal fun <R, T> (suspend R.() -> T).startUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val wrappedCompletion = probeCoroutineCreated(completion)
    val result: Any? = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, wrappedCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        wrappedCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) @Suppress("UNCHECKED_CAST") wrappedCompletion.resume(result as T)
}
/**
 * @param completion the completion continuation for the coroutine.
 */
internal fun <T> (suspend () -> T).startCoroutineCatching(completion: Continuation<T>) {
    // Unlike startUndispatched, no thread context is installed, so the first run uses whatever
    // context the calling thread already has.
    val wrappedCompletion = probeCoroutineCreated(completion)
    val result: Any? = try {
        startCoroutineUninterceptedOrReturn(wrappedCompletion)
    } catch (e: Throwable) {
        wrappedCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) @Suppress("UNCHECKED_CAST") wrappedCompletion.resume(result as T)
}

/**
 * Lets the caller choose how to start. The block gets the wrapped completion and must return
 * COROUTINE_SUSPENDED, return the result, or throw. Being inline, it runs in the caller's frame.
 */
internal inline fun <T> startUndispatchedAndCatch(
    completion: Continuation<T>,
    block: (Continuation<T>) -> Any?
) {
    val wrappedCompletion = probeCoroutineCreated(completion)
    val result: Any? = try {
        block(wrappedCompletion)
    } catch (e: Throwable) {
        wrappedCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) @Suppress("UNCHECKED_CAST") wrappedCompletion.resume(result as T)
}
/**
 * Runs block as this scope coroutine's body and tries to complete the scope. It returns
 * COROUTINE_SUSPENDED while the block or its children are still running, and otherwise the unboxed
 * result. A failed final state rethrows its cause. The exception is a TimeoutCancellationException
 * raised for this same coroutine: then only the block's own failure is rethrown, or else newState
 * is returned.
 */
internal fun <T, R> ScopeCoroutine<T>.runSuspendingBlockChecked(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val newState: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // Wrapping a synchronous throw as a completion state sends it through makeCompletingOnce
        // like a normal result, so the job records it and waits for children.
        CompletedExceptionally(e)
    }
    if (newState === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state: Any? = makeCompletingOnce(newState)
    // The children are still running, so the result arrives later through the scope's completion
    // and the caller must suspend.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        if (!(cause is TimeoutCancellationException && cause.coroutine === this))
            throw cause
        // timed out on this scope itself: only the block's own failure is thrown
        if (newState is CompletedExceptionally) throw newState.cause
    } else {
        return state.unboxState()
    }
    return newState
}
/**
 * Same as runSuspendingBlockChecked but with no timeout case: any failed final state rethrows its
 * cause, whether it came from the block or from the job.
 */
internal fun <T, R> ScopeCoroutine<T>.runSuspendingBlock(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val newState: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (newState === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state: Any? = makeCompletingOnce(newState)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        throw cause
    } else {
        return state.unboxState()
    }
}
/**
 * Like runSuspendingBlockChecked, but block is a plain inline call and predicate picks which final
 * failure causes are rethrown. If predicate rejects the job's cause and the block itself
 * succeeded, the block's value is returned as newState.
 */
internal inline fun <T> ScopeCoroutine<T>.runCatchingWhen(
    predicate: (Throwable) -> Boolean,
    block: () -> Any?
): Any? {
    val newState: Any? = try {
        block()
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (newState === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state: Any? = makeCompletingOnce(newState)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        if (predicate(state.cause)) {
            throw state.cause
        }
        // otherwise only the block's own failure is thrown
        if (newState is CompletedExceptionally) throw newState.cause
    } else {
        return state.unboxState()
    }
    return newState
}
