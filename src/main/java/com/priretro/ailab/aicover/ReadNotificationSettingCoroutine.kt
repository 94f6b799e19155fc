/*
 * Reads the saved notification-request switch, which defaults to on, and shows the start dialog on
 * the main thread with that switch.
 */
package com.priretro.ailab.aicover

import edit.dialog.CreateStartDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.kv.AppPrefs

internal class ReadNotificationSettingCoroutine(
    private val fragment: AiCoverFragment
) {

    suspend fun run() {
        val notificationSwitch = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
        withContext(Dispatchers.Main) {
            val dialog = CreateStartDialog(fragment.mActivity!!, showSwitch = notificationSwitch) {
            }
            // Permission is checked only when the dialog is dismissed with its switch on, whatever
            // closed it.
            dialog.setOnDismissListener { dismissDialog ->
                if (dialog.switchOn) {
                    fragment.viewModel?.checkNotificationPermission(fragment.requireContext())
                }
            }
            dialog.show()
        }
    }
}
