package com.priretro.ailab.creation.child

import analytics2.EventHelper
import edit.dialog.CreateStartDialog
import kotlin.jvm.internal.Ref

/**
 * Builds UI, so it must run on the main thread.
 */
internal fun ShowPopCoroutine(self: DesFragment, show: Ref.BooleanRef) {
    // Throws if the fragment has no host activity.
    val activity = DesFragment.getHostActivity(self)!!
    val createStartDialog = CreateStartDialog(activity, callback = NoOpCallback, show = show.element)
    // 监听 dialog 关闭
    createStartDialog.setOnDismissListener { dismiss ->
        EventHelper.logEvent(
            "Pop_Click", mapOf(
                "pop_name" to "create_start",
                "name" to "${if (createStartDialog.isConfirmed) "got" else "blank"}"
            )
        )
        // 当 switch 开启时 拉起通知栏
        if (createStartDialog.isSwitchOn) {
            // Permission is requested only when the switch is on and the shared view model exists.
            DesFragment.getSharedViewModel(self)?.checkNotificationPermission(
                requireContext = self.requireContext()
            )
        }

    }
    createStartDialog.show()
}
