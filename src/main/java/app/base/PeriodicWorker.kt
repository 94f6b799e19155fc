/*
 * Drives delayed retry attempts: start schedules the first tick after five seconds, and each tick,
 * run on a global coroutine, counts one attempt and then calls onAttempt.
 */
package app.base

import android.content.Context
import app.event.MediaSourcePrefs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class PeriodicWorker(val context: Context) {
    var attempts = 0

    lateinit var sharedPref: MediaSourcePrefs

    var maxAttempts = 5

    fun start() {
        scheduleTick(5000L)
    }

    abstract fun onStart()
    /**
     * Schedules one tick only, so onAttempt must call this again to keep retrying.
     */
    fun scheduleTick(delayMillis: Long) {
        // stops scheduling once more than maxAttempts ticks have run
        if (attempts <= maxAttempts) {
            GlobalScope.launch {
                delay(delayMillis)
                attempts++
                onAttempt()
            }
        }
    }

    abstract fun onAttempt()
}
