/*
 * Posts notifications on the default channel, clearing sound, vibration and light defaults when
 * the local time falls at night. It also schedules cancellation of a notification id after a
 * delay. The first postCancel starts one background HandlerThread and one
 * NotificationCancelHandler, and every later call reuses them. Each delayed message uses the
 * notification id as its what value. When the message is handled, that id is cancelled and its
 * entry is removed from the shared synchronized map.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    public static final int NIGHT_START_HOUR = 21;

    public static final int NIGHT_START_MINUTE = 0;

    public static final String DEFAULT_CHANNEL_NAME = "Default";

    public static final String DOWNLOAD_CHANNEL_ID = "com.dordeno.jallarix.notification.download";

    public static final String DOWNLOAD_CHANNEL_NAME = "Download";

    public static final long CANCEL_DELAY_MS = 5 * 1000;

    public static final int NIGHT_END_HOUR = 8;

    public static final int NIGHT_END_MINUTE = 30;

    /**
     * Created together with monitorThread in the first postCancel call and null until then.
     */
    public static NotificationCancelHandler monitorHandler = null;

    public static HandlerThread monitorThread = null;

    /**
     * Synchronized because the monitor thread removes entries while other threads may read or
     * write the map.
     */
    public static Map<Integer, Notification> notifications = Collections.synchronizedMap(new HashMap<Integer, Notification>());

    /**
     * Whether notifications with ids 1..99 are kept instead of being cancelled.
     */
    public static boolean shouldKeep(Context ctx) {
        // Always false here, so handleMessage cancels every id, including 1..99.
        return false;
    }

    public static class NotificationCancelHandler extends Handler {
        /**
         * Holds the application context set by attachContext. A message handled before any attach
         * reaches the catch block through a null context.
         */
        public Context appContext = null;

        public NotificationCancelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels unless the id is in 1..99 and shouldKeep is true. For example, id 150 is
                // always cancelled, and id 50 is kept only when shouldKeep returns true.
                if (!(msg.what >= 1) || !(msg.what <= 99) || !shouldKeep(appContext)) {
                    nm.cancel(msg.what);
                    getNotifications().remove(msg.what);
                }
            } catch (Exception e) {
            }
        }

        public void attachContext(Context ctx) {
            appContext = ctx.getApplicationContext();
        }
    }

    public static void notify(Context context, int id, Notification notification) {
        if (context == null || notification == null) {
            return;
        }

        // No sound, vibration or lights at night.
        if (isNightTime()) {
            // ANDing with each complement clears only those three bits and keeps the other default
            // flags. DEFAULT_ALL therefore loses sound, vibration and lights but keeps every other
            // bit.
            notification.defaults = notification.defaults & (~Notification.DEFAULT_SOUND) & (~Notification.DEFAULT_VIBRATE) & (~Notification.DEFAULT_LIGHTS);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel, so the default channel is created before
        // posting. Its id matches the one PushNotifier's builder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("com.dordeno.jallarix.notification.default",
                    DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        try {
            // A failure to post is swallowed, and the caller gets no signal.
            nm.notify(id, notification);
        } catch (Exception e) {
        }
    }

    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int totalMin = hour * 60 + min;
        // Night runs from 21:00 through 08:29. For example, 08:30 is 510 minutes (day), 20:59 is
        // 1259 (day) and 21:00 is 1260 (night).
        if (totalMin < NIGHT_END_HOUR * 60 + NIGHT_END_MINUTE || totalMin >= NIGHT_START_HOUR * 60 + NIGHT_START_MINUTE) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized so concurrent first calls start only one thread and handler. removeMessages
     * drops an earlier pending cancel for the same id, so repeat calls reschedule it rather than
     * stacking. For example, a 5000 ms call made 2 s after an earlier one cancels at 7 s.
     * attachContext replaces the context used by every pending message.
     */
    public static synchronized void postCancel(Context ctx, int id, long delayMillis) {
        if (monitorThread == null) {
            monitorThread = new HandlerThread("NotificationCenterMonitor");
            monitorThread.start();
            monitorHandler = new NotificationCancelHandler(monitorThread.getLooper());
        }
        monitorHandler.removeMessages(id);
        monitorHandler.attachContext(ctx);
        monitorHandler.sendEmptyMessageDelayed(id, delayMillis);
    }

    public static void cancelDelayed(Context ctx, int id) {
        if (monitorHandler != null) {
            monitorHandler.removeMessages(id);
        }
        // Any pending cancel for the id is dropped, and a new one is scheduled 100 ms ahead.
        postCancel(ctx, id, 100);
    }

    public static Map getNotifications() {
        return notifications;
    }
}
