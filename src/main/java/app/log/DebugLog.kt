/*
 * Sends messages to Android error or debug logs, tagged with this object's class name, only while
 * enabled is true.
 */
package app.log

import android.util.Log

object DebugLog {

    var enabled = false

    fun logError(log: String) {
        if (!enabled) return
        Log.e(javaClass.simpleName, log)
    }

    fun logDebug(log: String) {
        if (!enabled) return
        Log.d(javaClass.simpleName, log)
    }
}
