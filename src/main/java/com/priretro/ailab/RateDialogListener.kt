/*
 * Handles the rate dialog's two buttons. Both record the click on the activity. Confirming also
 * tries to open this app's page in the Play Store app.
 */
package com.priretro.ailab

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.priretro.ailab.dialog.GoodScoreDialog
import com.jallarix.support.ktx.getApplication

class RateDialogListener(private val activity: HomeActivity) : GoodScoreDialog.DialogListener {
    override fun onYes() {
        activity.recordDialogClick("confirm")
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context, not from an activity.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.parse("market://details?id=${getApplication().packageName}")
            // Pinning the package means a missing store app raises ActivityNotFoundException
            // instead of offering other handlers.
            setPackage("com.android.vending")
        }
        try {
            getApplication().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No activity can handle the intent; nothing to open.
        }
    }

    override fun onLater() {
        activity.recordDialogClick("cancel")
    }
}
