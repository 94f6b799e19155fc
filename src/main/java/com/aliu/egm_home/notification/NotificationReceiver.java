package com.aliu.egm_home.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.log.PushLog;

/**
 * Told when the user dismisses a push notification of the app.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("fs_notification_deleted".equals(intent.getAction())) {
            PushLog.verbose("push notification dismissed: " + intent.getStringExtra("pushMessageId"));
        }
    }
}
