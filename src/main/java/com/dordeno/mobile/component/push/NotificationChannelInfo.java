/*
 * Holds a notification channel id and the string resource of its display name, which
 * NotificationChannelHelper resolves when it creates channels.
 */
package com.dordeno.mobile.component.push;

import androidx.annotation.StringRes;

public class NotificationChannelInfo {
    public String channelId;

    @StringRes
    public int channelNameRes;

    public NotificationChannelInfo(String channelId, @StringRes int channelName) {
        this.channelId = channelId;
        this.channelNameRes = channelName;
    }
}
