/*
 * Hooks that let the app stop a message from being reported or shown, per push type.
 */
package com.dordeno.mobile.component.push;

public interface PushMsgInterceptor {
    /**
     * 上报通知时调用
     * 如果返回true可以拦截消息，不会接着上报通知
     */
    boolean interceptReport(int pushType, Object msg);

    /**
     * 当推送有消息体时调用此方法
     * 如果返回true可以拦截消息，不会继续发送通知
     */
    boolean interceptReceive(int pushType, Object msg);
}
