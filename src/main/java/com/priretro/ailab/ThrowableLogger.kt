/*
 * Logs only the throwable's toString, without a stack trace, under the tag error.
 */
package com.priretro.ailab

import android.util.Log

val ThrowableLogger: (Throwable) -> Unit = { throwable ->
    Log.e("error", throwable.toString())
}
