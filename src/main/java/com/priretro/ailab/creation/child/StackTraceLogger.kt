package com.priretro.ailab.creation.child

/**
 * Error callback that prints the stack trace.
 */
object StackTraceLogger : (Throwable) -> Unit {

    /**
     * Swallows the throwable: it is printed, never rethrown to the caller.
     */
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
