/*
 * Logs any Throwable passed to it under the "error" tag.
 */
package com.priretro.ailab.spilt

import android.util.Log

object ErrorLogger : (Throwable) -> Unit {

    override fun invoke(e: Throwable)  {
        Log.e("error", e.toString())
    }
}
