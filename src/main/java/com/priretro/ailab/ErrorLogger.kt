/*
 * Logs the throwable's string form at error level under the "error" tag.
 */
package com.priretro.ailab

import android.util.Log

class ErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("error", throwable.toString())
    }
}
