/*
 * Shows the rate dialog and logs a rate_pop exposure event, unless the activity is gone or the
 * scope is no longer active.
 */
package com.priretro.ailab

import analytics2.EventHelper
import com.priretro.ailab.dialog.GoodScoreDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class RateDialogCoroutine(private val activity: HomeActivity) {
    operator fun invoke(scope: CoroutineScope) {
        // Showing a dialog on a destroyed activity would fail, and an inactive scope means the
        // caller was cancelled.
        if (activity.isDestroyed || !scope.isActive) {
            return
        }
        val dialog = GoodScoreDialog(activity)
        dialog.listener = RateDialogListener(activity)
        dialog.show()
        EventHelper.logEvent("Pop_Exp", hashMapOf("pop_name" to "rate_pop"))
    }
}
