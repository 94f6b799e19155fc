/*
 * Prints the full stack trace of each throwable passed to it.
 */
package com.priretro.ailab

class ErrorPrinterAlt : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
