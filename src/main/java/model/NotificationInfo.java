package model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * What a push notification shows and does: texts, icons, picture, sound/vibration defaults, and
 * the intents for a tap and a dismiss.
 */
public class NotificationInfo {
    public String title;
    public String content;
    public int defaults;
    public int smallIcon;
    public Bitmap largeIcon;
    public Bitmap bigPicture;
    public PendingIntent contentIntent;
    public PendingIntent deleteIntent;
}
