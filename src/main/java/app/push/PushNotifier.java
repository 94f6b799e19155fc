/*
 * Turns incoming pushes into system notifications. Chat pushes of types 10001 and 2001..2005 first
 * merge their payload lines and unread counts into a per-type buffer. Then showNotification builds
 * click and delete PendingIntents sharing one random request code. It fetches the icon and then
 * the big image with Glide on the io scheduler, and posts through NotificationHelper.notify on the
 * main thread. cancelNotification clears the buffer for a chat type and cancels the notification
 * id that type was posted under.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.global.AppEnv;
import model.NotificationInfo;
import com.aliu.egm_home.notification.NotificationClickActivity;
import com.aliu.egm_home.notification.NotificationReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotifier {

    public static final int CHAT_NOTIFY_ID = 10001;

    public static final String SERVICE_NAME = "ChatService";

    /**
     * Keyed by chat message type. Each buffer keeps its lines and count across pushes until
     * cancelNotification removes it.
     */
    public static SparseArray<MessageBuffer> pendingStates = new SparseArray<>();

    public static class PushInfo {
        public String title;
        public String content;
        public String bigImageUrl;
        public String iconUrl;
        public String extraData;
        public String webUrl;

        public String pushType;
        public int pushSdkType;
        public String pushMessageId;
        public String pushMsgId;
        /**
         * Zero means showNotification replaces it with its random request code.
         */
        public int notificationId;
    }

    public static class MessageBuffer {
        /**
         * Running sum of each payload's "b" value. It can drop to zero or below, which suppresses
         * the notification.
         */
        public int unreadCount = 0;
        public ArrayList<String> messages = new ArrayList<>();
    }

    public static Intent buildClickIntent(final Context context, final PushInfo pushInfo, final String data) {
        Intent intent = new Intent(context, NotificationClickActivity.class);
        // Both intent builders put the same push extras. The click intent targets an activity, and
        // the delete intent targets a broadcast receiver and also carries PushService.
        intent.setAction("fs_notification_clicked");
        intent.putExtra("event", data);
        intent.putExtra("pushType", pushInfo.pushType);
        intent.putExtra("pushMessageId", pushInfo.pushMessageId);
        intent.putExtra("pushSdkType", pushInfo.pushSdkType);
        // The message id extra is added only when non-empty, under the key "pushMsgID".
        if (!TextUtils.isEmpty(pushInfo.pushMsgId)) {
            intent.putExtra("pushMsgID", pushInfo.pushMsgId);
        }

        return intent;
    }

    public static Intent buildDeleteIntent(Context context, final PushInfo pushInfo, String data) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("event", data);
        intent.putExtra("pushType", pushInfo.pushType);
        intent.putExtra("pushMessageId", pushInfo.pushMessageId);
        intent.putExtra("pushSdkType", pushInfo.pushSdkType);
        if (!TextUtils.isEmpty(pushInfo.pushMsgId)) {
            intent.putExtra("pushMsgID", pushInfo.pushMsgId);
        }
        intent.putExtra("PushService", SERVICE_NAME);
        intent.setAction("fs_notification_deleted");
        return intent;
    }

    public static Notification buildNotification(Context context, NotificationInfo info) {
        // Uses the channel id that NotificationHelper.notify creates on API 26 and above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dordeno.jallarix.notification.default")
                .setContentTitle(info.title)
                .setContentText(info.content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(info.content))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(info.content)
                .setAutoCancel(true)
                .setDefaults(info.defaults);
        // Non-positive values are treated as no resource, and no small icon is set.
        if (info.smallIcon > 0) {
            builder.setSmallIcon(info.smallIcon);
        }
        if (info.largeIcon != null && !info.largeIcon.isRecycled()) {
            builder.setLargeIcon(info.largeIcon);
        }
        // BigPictureStyle replaces the BigTextStyle set above, so with a picture the expanded view
        // shows the image rather than the full text.
        if (info.bigPicture != null && !info.bigPicture.isRecycled()) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(info.title);
            style.bigPicture(info.bigPicture);
            builder.setStyle(style);
        }

        if (info.contentIntent != null) {
            builder.setContentIntent(info.contentIntent);
        }
        if (info.deleteIntent != null) {
            builder.setDeleteIntent(info.deleteIntent);
        }

        return builder.build();
    }

    /**
     * For chat pushes, merges the payload's items into the buffer of that type and
     * skips the notification when no unread count remains.
     */
    public static void onChatPush(Context ctx, int msgType, String data, PushInfo info) {
        if (msgType == CHAT_NOTIFY_ID || (msgType >= 2001 && msgType <= 2005)) {
            try {
                JSONObject object = new JSONObject(data);
                // getJSONArray throws when "a" is missing or not an array. The catch below then
                // posts the push with its content unchanged.
                JSONArray items = object.getJSONArray("a");
                int pointNum = object.optInt("b");

                MessageBuffer state = pendingStates.get(msgType);
                if (state == null) {
                    state = new MessageBuffer();
                    pendingStates.put(msgType, state);
                }
                if (items != null) {
                    // Walks the items backwards and inserts each at the front, so the payload's
                    // order is kept above older lines and a repeated line moves up. Example:
                    // buffer [x] and items [a, x] give [x] after i=1 and [a, x] after i=0.
                    for (int i = items.length() - 1; i >= 0; i--) {
                        String item = items.getString(i);
                        if (state.messages.contains(item)) {
                            state.messages.remove(item);
                        }
                        state.messages.add(0, item);
                    }
                }
                // optInt yields 0 when "b" is absent. Example: a count of 2 followed by a push
                // with b = -2 reaches 0 and returns. The lines stay merged, but nothing is posted.
                state.unreadCount += pointNum;
                if (state.unreadCount <= 0) {
                    return;
                }
                info.content = TextUtils.join("\n", state.messages);
                // Posted under the id that cancelNotification removes: 1001 for type 2001, 1002
                // for types 2002..2005. CHAT_NOTIFY_ID keeps a fresh id.
                info.notificationId = msgType == 2001 ? 1001 : msgType == CHAT_NOTIFY_ID ? 0 : 1002;
            } catch (Throwable t) {
                // On any parse failure the push is still shown, with whatever fields were set
                // before the throw.
                t.printStackTrace();
            }
        }
        // The event extra therefore always carries an empty JSON object, not the push's data.
        String payloadData = new JSONObject().toString();
        showNotification(ctx, payloadData, false, info);
    }

    /**
     * Emits exactly one item and never completes: the cropped Bitmap on success, or a plain Object
     * when the URL is empty or loading fails. With submit() and no size, the crop is a centered
     * square of the image's shorter side. Returning false from the listener lets Glide finish its
     * own target handling.
     */
    public static Observable<Object> createImageObservable(String logo) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                if (TextUtils.isEmpty(logo)) {
                    emitter.onNext(new Object());
                    return;
                }
                Glide.with(AppEnv.INSTANCE.getRequiredApplication())
                        .asBitmap()
                        .load(logo)
                        .apply(RequestOptions.bitmapTransform(new CropSquareTransformation()))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                emitter.onNext(new Object());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                emitter.onNext(resource);
                                return false;
                            }
                        }).submit();
            }
        });
    }

    public static Observable fetchImage(String logo) {
        return createImageObservable(logo);
    }

    public static void showNotification(final Context context,
                                        String data,
                                        boolean isWrapper,
                                        final PushInfo pushInfo) {
        final Intent clickIntent = buildClickIntent(context, pushInfo, data);
        clickIntent.putExtra("PushService", SERVICE_NAME);
        clickIntent.putExtra("PushWebUrl", pushInfo.webUrl);
        final Intent deleteIntent = buildDeleteIntent(context, pushInfo, data);

        // A fresh random value serves as the PendingIntent request code and, unless the push
        // carries an id (chat types, see onChatPush), as the notification id. Because the code
        // differs each time, FLAG_UPDATE_CURRENT does not overwrite extras of earlier pushes, and
        // each push without an id posts a separate notification instead of replacing one.
        final int requestCode = (int) (UUID.randomUUID().toString().hashCode() - Math.random() * 100);
        // Chat pushes keep the fixed id set in onChatPush, so a later push replaces their
        // notification.
        if (pushInfo.notificationId == 0) {
            pushInfo.notificationId = requestCode;
        }

        PendingIntent contentIntent = PendingIntent.
                getActivity(context, requestCode,
                        clickIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Shares the request code with contentIntent without clashing, since activity and
        // broadcast PendingIntents are matched separately. ONE_SHOT lets the delete intent fire
        // once.
        PendingIntent deletePending = PendingIntent.getBroadcast(context, requestCode,
                deleteIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // onChatPush passes false, so chat pushes ask for DEFAULT_ALL. NotificationHelper.notify
        // still strips sound, vibration and lights at night.
        int defaults = isWrapper ? -8 : Notification.DEFAULT_ALL;
        int smallIconResId = com.valmenix.module_edit.R.drawable.edit_icon_notification_launch;
        final NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.title = pushInfo.title;
        notificationInfo.content = pushInfo.content;
        notificationInfo.defaults = defaults;
        notificationInfo.contentIntent = contentIntent;
        notificationInfo.deleteIntent = deletePending;
        notificationInfo.smallIcon = smallIconResId;

        // Both fetches run on the io scheduler one after the other. The iconUrl result fills
        // largeIcon and the bigImageUrl result fills bigPicture. Since each fetch emits once, onNext
        // runs once.
        Observable.just(Boolean.TRUE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<Boolean, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Boolean aBoolean) throws Exception {
                        return fetchImage(pushInfo.iconUrl);
                    }
                }).flatMap(new Function<Object, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(Object object) throws Exception {
                // A placeholder Object leaves largeIcon null, so buildNotification sets no large
                // icon.
                if (object instanceof Bitmap) {
                    notificationInfo.largeIcon = (Bitmap) object;
                }
                return fetchImage(pushInfo.bigImageUrl);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object object) {
                        // Runs once, after both fetches. Without a usable bitmap, bigPicture stays
                        // null and the text style remains.
                        if (object instanceof Bitmap) {
                            Bitmap bp = (Bitmap) object;
                            if (!bp.isRecycled()) {
                                notificationInfo.bigPicture = bp;
                            }
                        }
                        Notification notification = buildNotification(context, notificationInfo);
                        NotificationHelper.notify(context, pushInfo.notificationId, notification);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error anywhere in the chain still posts the notification, with any
                        // icon set before the failure.
                        Notification notification = buildNotification(context, notificationInfo);
                        NotificationHelper.notify(context, pushInfo.notificationId, notification);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Type 2001 maps to id 1001. Types 2002..2005 share id 1002, so all four buffers are
        // cleared together. Any other id, including 10001, does nothing.
        switch (notifyId) {
            case 2001:
                pendingStates.remove(2001);
                nm.cancel(1001);
                break;
            case 2002:
            case 2003:
            case 2004:
            case 2005:
                pendingStates.remove(2002);
                pendingStates.remove(2003);
                pendingStates.remove(2004);
                pendingStates.remove(2005);
                nm.cancel(1002);
                break;
        }
    }

    public static void openNotificationSettings(Context ctx) {
        try {
            Intent intent = new Intent();

            // Below API 26 this intent has no action or component, so startActivity finds no
            // activity and throws, leading to the app-details fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", ctx.getApplicationInfo().uid);
            }
            // These extras are added on every API level alongside the ones above.
            intent.putExtra("app_package", ctx.getPackageName());
            intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            // Fallback screen, opened for the app's own package via a package: URI.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
            ctx.startActivity(intent);
        }
    }
}
