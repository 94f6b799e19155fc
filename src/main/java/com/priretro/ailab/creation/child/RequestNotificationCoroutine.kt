/*
 * Reads the notification-request preference, defaulting to true when unset, then switches to the
 * main thread to show the create-start dialog with that value.
 */
package com.priretro.ailab.creation.child

import app.kv.AppPrefs
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RequestNotificationCoroutine(fragment: DesFragment) {
    val show = Ref.BooleanRef()
    show.element = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
    withContext(Dispatchers.Main) {
        ShowPopCoroutine(fragment, show)
    }
}
