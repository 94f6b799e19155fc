/*
 * Shows the create-start dialog on the main thread, logs whether it was confirmed when it closes,
 * and may then start a notification permission check.
 */
package com.priretro.ailab.creation.child

import android.content.DialogInterface
import app.kv.AppPrefs
import analytics2.EventHelper
import edit.dialog.CreateStartDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the create-start dialog on the main thread and reports how it was closed.
 */
suspend fun checkNotificationCoroutine(fragment: ImageFragment) {
    // The stored flag, which is true when unset, decides whether the dialog shows its switch.
    var isAskNotification = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
    withContext(Dispatchers.Main) {
        val dialog = CreateStartDialog(fragment.mActivity!!, showSwitch = isAskNotification, onDismiss = NoOpDialogCallback)
        // On dismissal, logs "got" if the dialog was confirmed and "blank" otherwise, then checks
        // the permission only if the switch was left on.
        dialog.setOnDismissListener { dialogInterface: DialogInterface? ->
            val map = hashMapOf("pop_name" to "create_start", "name" to if (dialog.confirmed) "got" else "blank")
            EventHelper.logEvent("Pop_Click", map)

            if (dialog.switchOn)
                fragment.sharedViewModel?.checkNotificationPermission(fragment.requireContext())
        }
        dialog.show()
    }
}
