package app.share;

import android.content.Intent;
import android.os.Looper;

public class ShareIntents {
    /**
     * Off the main thread, setFlags replaces all existing flags with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void ensureNewTaskFlag(Intent intent) {
        if (intent != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
