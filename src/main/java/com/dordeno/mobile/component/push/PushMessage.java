/*
 * Plain holder for one push event: its event type, the push platform type, title, content and an
 * extras string, plus shared key names for message fields.
 */
package com.dordeno.mobile.component.push;

/**
 * 通知消息。
 */
public class PushMessage {
    /**
     * Values for eventType.
     */
    public static final int EVENT_RECEIVED = 0;
    public static final int EVENT_CLICKED = 1;
    public static final int EVENT_DISMISSED = 2;
    public int eventType;
    public int pushType;
    public String title;
    public String content;
    public String extras;

    public static final String GROUP_KEY = "GROUP";
    public static final String PUSH_MSG_ID_KEY = "pushMsgID";
    public static final String PUSH_TYPE_KEY = "PUSH_TYPE";
    public static final String MESSAGE_TYPE_KEY = "message_type";
    public static final String MESSAGE_ID_KEY = "unique_messageid";


    public PushMessage(int eventType, int pushType, String title, String content, String extras) {
        this.eventType = eventType;
        this.pushType = pushType;
        this.title = title;
        this.content = content;
        this.extras = extras;
    }
}
