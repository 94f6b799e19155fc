package com.aliu.egm_home.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordeno.mobile.component.push.PushClientListener;
import com.dordeno.mobile.component.push.PushClientManager;
import com.dordeno.mobile.component.push.PushMessage;

/**
 * Where a tap on a push notification of the app lands: reports the click, hands the message's
 * data to the app's push listener, opens the app and closes.
 */
public class NotificationClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && "fs_notification_clicked".equals(intent.getAction())) {
            int pushSdkType = intent.getIntExtra("pushSdkType", 0);
            String event = intent.getStringExtra("event");
            PushClientManager.getInstance().reportPushEvent(2, intent.getStringExtra("pushMessageId"), pushSdkType);
            PushClientListener listener = PushClientManager.getInstance().getClientListener();
            if (listener != null) {
                listener.onMessageOpened(getApplicationContext(), new PushMessage(2, pushSdkType, "", "", event));
            }
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
