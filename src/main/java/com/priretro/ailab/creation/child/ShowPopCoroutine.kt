/*
 * Shows the create-start dialog with its switch preset from the given flag; on dismiss it logs
 * whether the dialog was confirmed and, if the switch is on, asks the shared view model to check
 * notification permission.
 */
package com.priretro.ailab.creation.child

import analytics2.EventHelper
import edit.dialog.CreateStartDialog
import kotlin.jvm.internal.Ref

internal fun ShowPopCoroutine(fragment: DesFragment, show: Ref.BooleanRef) {
    // Throws if the fragment has no activity attached.
    val activity = fragment.mActivity!!
    val createStartDialog = CreateStartDialog(activity, showSwitch = show.element, onDismiss = NoOpCallback)
    // 监听 dialog 关闭
    createStartDialog.setOnDismissListener { dismiss ->
        EventHelper.logEvent(
            "Pop_Click", hashMapOf(
                "pop_name" to "create_start",
                "name" to "${if (createStartDialog.confirmed) "got" else "blank"}"
            )
        )
        // 当 switch 开启时 拉起通知栏
        if (createStartDialog.switchOn) {
            fragment.sharedViewModel?.checkNotificationPermission(fragment.requireContext())
        }

    }
    createStartDialog.show()
}
