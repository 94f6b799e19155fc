/*
 * Error callback that prints the throwable's stack trace and writes a debug log line.
 */
package com.priretro.ailab.creation.child

import android.util.Log

internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
        Log.d("===333", "initListener: ${Unit}")
    }
}
