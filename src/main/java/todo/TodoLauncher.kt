package todo

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Hands the deep-link todo that MediaSourceProxy holds to the home screen, which listens for
 * "CUSTOM_TODO" and reads the code from MediaSourceProxy; a home screen that opens later reads
 * it at its start.
 */
class TodoLauncher {
    fun launch(activity: FragmentActivity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("CUSTOM_TODO"))
    }
}
