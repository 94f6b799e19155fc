/*
 * Fires the notification broadcast with an empty intent, followed by the activity's like action.
 */
package com.priretro.ailab

import android.content.Intent

class LikeBroadcastSaveCoroutine(
    private val activity: MusicPlayActivity
) {
    suspend operator fun invoke() {
        val intent = Intent("com.rythmix.broadcast.MY_NOTIFICATION")
        activity.sendBroadcast(intent)
        activity.sendLikeAction()
    }
}
