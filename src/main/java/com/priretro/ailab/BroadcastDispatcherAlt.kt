/*
 * Sends the app's notification broadcast from the main thread, letting callers on any coroutine
 * dispatcher trigger it.
 */
package com.priretro.ailab

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BroadcastDispatcherAlt(private val activity: HomeActivity) {

    suspend fun dispatch() {
        withContext(Dispatchers.Main) {
            activity.sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
        }
    }
}
