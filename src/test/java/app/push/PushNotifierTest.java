/*
 * Checks PushNotifier's notifications under Robolectric. A plain push is posted with its title and
 * a tap intent for NotificationClickActivity, and that activity reports a click event. Chat pushes
 * of one type add up in the static pendingStates buffer, a big image becomes the expanded picture,
 * and cancelling a chat type removes its notification. Posting may finish off the test thread, so
 * awaitNotification polls the shadow NotificationManager and idles the main looper for up to 10
 * seconds.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.global.AppEnv;
import com.aliu.egm_home.notification.NotificationClickActivity;
import com.dordeno.mobile.component.push.PushClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class PushNotifierTest {

    @Test
    public void aPushIsShownAndATapReportsTheClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        // Each event is recorded as its id plus its carrier parameter; a copy-on-write list allows
        // adds from any thread while the test reads it.
        PushClientManager.getInstance().setEventListener((eventId, params) -> events.add(eventId + " " + params.get("carrier")));
        PushNotifier.PushInfo info = new PushNotifier.PushInfo();
        info.title = "New song ready";
        info.content = "Your cover is done";
        info.pushSdkType = 6;
        info.pushMessageId = "m-1";

        PushNotifier.showNotification(app, "{\"todo\":1}", false, info);

        // notificationId is read after showNotification, which is what sets it.
        Notification shown = awaitNotification(app, info.notificationId);
        assertNotNull(shown);
        assertEquals("New song ready", shown.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent recovers the Intent that the PendingIntent wraps, so its target can be
        // checked and started.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationClickActivity.class.getName(), tap.getComponent().getClassName());
        // Creating the activity with that intent runs its click handling; the event list is the
        // failure message, so a miss shows what did arrive.
        Robolectric.buildActivity(NotificationClickActivity.class, tap).create();
        assertTrue(events.toString(), events.contains(PushClientManager.REMOTE_PUSH_CLICK + " FCM"));
    }

    @Test
    public void chatPushesOfOneTypeAddUpInItsBuffer() {
        Application app = RuntimeEnvironment.getApplication();
        // Each case uses its own type id (2001, 2003, 2004) because pendingStates is static and
        // nothing here clears it.
        PushNotifier.onChatPush(app, 2001, "{\"a\":[\"hi\"],\"b\":1}", new PushNotifier.PushInfo());
        PushNotifier.onChatPush(app, 2001, "{\"a\":[\"there\"],\"b\":1}", new PushNotifier.PushInfo());

        PushNotifier.MessageBuffer buffer = PushNotifier.pendingStates.get(2001);
        assertEquals(2, buffer.unreadCount);
        // Two pushes give an unread count of 2, with the newest message first.
        assertEquals(Arrays.asList("there", "hi"), buffer.messages);
    }

    @Test
    public void aPushShowsItsBigImageAsTheExpandedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnv.INSTANCE.setApplication(app);
        PushNotifier.PushInfo info = new PushNotifier.PushInfo();
        info.title = "New song ready";
        // Local PNG paths serve as the image urls.
        info.bigImageUrl = png(app, "big.png", Color.RED);
        info.iconUrl = png(app, "icon.png", Color.BLUE);

        PushNotifier.showNotification(app, "{}", false, info);

        Bitmap picture = awaitNotification(app, info.notificationId).extras.getParcelable(Notification.EXTRA_PICTURE);
        // A red pixel shows that the big image, not the blue icon, became EXTRA_PICTURE.
        assertEquals(Color.RED, picture.getPixel(0, 0));
    }

    @Test
    public void aChatPushShowsItsBufferedMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushNotifier.PushInfo info = new PushNotifier.PushInfo();
        PushNotifier.onChatPush(app, 2003, "{\"a\":[\"hello\"],\"b\":1}", info);

        Notification shown = awaitNotification(app, info.notificationId);
        // The buffered message becomes the notification's text.
        assertEquals("hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancellingAChatTypeRemovesItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushNotifier.PushInfo info = new PushNotifier.PushInfo();
        PushNotifier.onChatPush(app, 2004, "{\"a\":[\"hey\"],\"b\":1}", info);
        assertNotNull(awaitNotification(app, info.notificationId));

        // Cancelling goes by the chat type id given to onChatPush; the check that follows does not
        // wait, so removal must be done by the time the call returns.
        PushNotifier.cancelNotification(app, 2004);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(info.notificationId));
    }

    private static Notification awaitNotification(Application app, int id) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // On timeout the last lookup returns null, so the caller's assertion fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(nm).getNotification(id) == null && System.currentTimeMillis() < end) {
            // Runs queued main-looper work; the sleep gives background work time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(nm).getNotification(id);
    }

    private static String png(Application app, String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A single-colour bitmap, so any pixel tells which image was used; PNG is lossless and
        // ignores the quality value.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
