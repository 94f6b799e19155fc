package app.share;

import android.content.Intent;
import android.os.Looper;

public class ShareIntents {
    /**
     * Off the main thread, adds FLAG_ACTIVITY_NEW_TASK and keeps the existing flags.
     */
    public static void ensureNewTaskFlag(Intent intent) {
        if (intent != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
