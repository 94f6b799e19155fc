/*
 * Sends the app's notification broadcast with no extras, then asks the activity to run its like
 * action.
 */
package com.priretro.ailab

import android.content.Intent

class LikeBroadcastCoroutine(
    private val activity: MusicPlayActivity
) {
    suspend operator fun invoke() {
        val intent = Intent("com.rythmix.broadcast.MY_NOTIFICATION")
        activity.sendBroadcast(intent)
        activity.sendLikeAction()
    }
}
