package com.priretro.ailab.creation.child

import android.util.Log

/**
 * Error callback for initListener.
 * Prints the stack trace and logs it.
 */
object InitListenerErrorHandler : (Throwable) -> Unit {

    /**
     * Never rethrows; the failure ends here once printed and logged.
     */
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        Log.d("===333", "initListener: ${Unit}")
    }
}
