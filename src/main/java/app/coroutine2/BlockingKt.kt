package app.coroutine2

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** @suppress */
public const val STATE_0: Int = 0

/** @suppress */
public const val STATE_1: Int = 1

/** @suppress */
public const val STATE_2: Int = 2

/** @suppress */
public const val STATE_3: Int = 3

/**
 * Runs [block] on the current thread while a [ThreadState] is set up for the job of [context].
 * An interruption during the call is rethrown as a [CancellationException].
 */
public fun <T> runBlocking(
	context: CoroutineContext,
	block: Function0<T>,
): T {
	// An InterruptedException from either setup or the block ends up here and becomes a
	// CancellationException that keeps the interruption as its cause.
	try {
		val threadState = ThreadState(context.job)
		threadState.setup()
		try {
			return block.invoke()
		} finally {
			// Runs on both normal return and exceptions, so the interrupt is always cleared.
			threadState.clearInterrupt()
		}
	} catch (e: InterruptedException) {
		throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
	}
}

/**
 * Switches to [context] and runs the blocking [block] there through [runBlocking].
 */
public suspend fun <T> withCoroutineContext(
	context: CoroutineContext = EmptyCoroutineContext,
	block: () -> T,
): T = withContext(context) {
	// This coroutineContext is the switched one, so its job is the one that gets watched.
	runBlocking(coroutineContext, block)
}
