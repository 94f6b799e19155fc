/*
 * Forwards every broadcast it receives to a MusicPlayActivity listener, and drops the intent when
 * that replaceable listener is null.
 */
package com.priretro.ailab.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.priretro.ailab.MusicPlayActivity

class MyBroadcastReceiver(var listener: MusicPlayActivity.ReceiverListener?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listener?.onReceive(intent)
    }
}
