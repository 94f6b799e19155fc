/*
 * Registers Android notification channels for one push type, on Android O and later only. A push
 * type of 8, 4 or 7 selects the defaultChannels, systemChannels or emptyChannels list from
 * PushChannels. Each entry becomes a channel named from its string resource, and the whole list is
 * handed to the NotificationManager in one call.
 */
package com.dordeno.mobile.component.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class NotificationChannelHelper {

    public static void createNotificationChannels(Context context, int pushType) {

        // A null context makes the call a no-op, so no channel is created.
        if (context == null) {
            return;
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<NotificationChannel> channels = new ArrayList<>();

        // NotificationChannel exists only from API 26, so older devices register nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8: OPPO, 4: Xiaomi, 7: Huawei
            if (pushType == 8) {
                // Each name is resolved through Context.getString, and every channel gets default
                // importance; any push type other than 8, 4 or 7 adds no channels.
                for (NotificationChannelInfo ncInfo : PushChannels.defaultChannels) {
                    channels.add(new NotificationChannel(ncInfo.channelId,
                        context.getString(ncInfo.channelNameRes), NotificationManager.IMPORTANCE_DEFAULT));
                }
            } else if (pushType == 4) {
                for (NotificationChannelInfo ncInfo : PushChannels.systemChannels) {
                    channels.add(new NotificationChannel(ncInfo.channelId,
                        context.getString(ncInfo.channelNameRes), NotificationManager.IMPORTANCE_DEFAULT));
                }
            } else if (pushType == 7) {
                for (NotificationChannelInfo ncInfo : PushChannels.emptyChannels) {
                    channels.add(new NotificationChannel(ncInfo.channelId,
                        context.getString(ncInfo.channelNameRes), NotificationManager.IMPORTANCE_DEFAULT));
                }
            }

            // An unmatched push type leaves the list empty, and the manager is then not called.
            if (!channels.isEmpty()) {
                nm.createNotificationChannels(channels);
            }
        }
    }
}
