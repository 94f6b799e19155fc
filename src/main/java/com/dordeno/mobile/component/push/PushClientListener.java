package com.dordeno.mobile.component.push;

import android.content.Context;

/**
 * Set through PushConfig; called when the user opens a push notification.
 */
public interface PushClientListener {
    /**
     * 客户端接收到通知。
     *
     * @param context 上下文。
     * @param msg     消息。
     */
    void onMessageOpened(Context context, PushMessage msg);
}
