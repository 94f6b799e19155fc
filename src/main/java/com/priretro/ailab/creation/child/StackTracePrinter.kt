package com.priretro.ailab.creation.child

/**
 * Error callback that prints the stack trace.
 */
object StackTracePrinter : (Throwable) -> Unit {

    /**
     * Printing is the only handling; the error does not propagate further.
     */
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
