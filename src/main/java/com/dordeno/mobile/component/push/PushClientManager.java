/*
 * Singleton hub that holds push channels keyed by push type and fans app events out to each of
 * them: lifecycle, quiet hours, tags, clicked messages and notification setup. It turns push
 * events into analytics reports through an optional event listener and builds token lists, either
 * at once or through TokenFetcher with retries. A sticky rejectPush flag, once set, blocks click
 * handling, token refresh notices, the client listener and the interceptor, and makes every
 * message count as a duplicate. Seen message ids are kept with timestamps in shared preferences to
 * filter repeats.
 */
package com.dordeno.mobile.component.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.push.log.PushLog;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

import push.control.BasePushChannel;
import push.control.PushPrefs;

public class PushClientManager {

    /**
     * 259200 seconds is 72 hours; stored message ids older than this are pruned, but only while a
     * duplicate is being handled.
     */
    public final static long MESSAGE_EXPIRE_SECONDS = 259200L;

    /**
     * Preferences key of a JSON object that maps each seen message id to the millisecond time it
     * was first recorded.
     */
    public final static String PUSH_MESSAGE_LIST_KEY = "key_push_message_list";

    // app上报push事件
    public final static String REMOTE_PUSH_ARRIVE = "Remote_Push_Arrive";
    public final static String REMOTE_PUSH_RECEIVE = "Remote_Push_Receive";
    public final static String REMOTE_PUSH_RECEIVE_SHOW = "Remote_Push_Receive_Show";
    public final static String REMOTE_PUSH_CLICK = "Remote_Push_Click";
    public final static String DEV_EVENT_PUSH_RECEIVE = "Dev_Event_Push_Receive";
    public final static String DEV_EVENT_PUSH_CLICK = "Dev_Event_Push_Click";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed object.
     */
    public static volatile PushClientManager instance;

    /**
     * SparseArray keeps its keys sorted ascending, so every loop below visits channels in
     * push-type order.
     */
    public SparseArray<BasePushChannel> pushClients = new SparseArray<>();
    public ReReportTokenListener reReportTokenListener;
    public PushEventListener eventListener;
    public PushMsgInterceptor messageInterceptor;
    public PushClientListener clientListener;
    public PushTokenRefreshListener tokenRefreshListener;
    public boolean rejectPush;

    public static PushClientManager getInstance() {
        if (instance == null) {
            synchronized (PushClientManager.class) {
                if (instance == null) {
                    instance = new PushClientManager();
                }
            }
        }
        return instance;
    }

    public volatile static boolean initialized;

    /**
     * Static accessor used by TokenQueryFunction; it returns the live array held by the manager,
     * not a copy.
     */
    public static SparseArray getPushClients(PushClientManager manager) {
        return manager.pushClients;
    }

    public boolean isRejectPush() {
        return rejectPush;
    }

    /**
     * Only a false flag can be overwritten, so once rejection is turned on it stays on for the
     * life of this instance.
     */
    public void setRejectPush(boolean isReject) {
        if(!this.rejectPush){ //只改变一次
            this.rejectPush = isReject;
        }
    }

    public void setClientListener(PushClientListener pushClientListener) {
        this.clientListener = pushClientListener;
    }

    public void setEventListener(PushEventListener pushEventListener) {
        this.eventListener = pushEventListener;
    }

    public void setMessageInterceptor(PushMsgInterceptor pushMsgInterceptor) {
        this.messageInterceptor = pushMsgInterceptor;
    }

    public void setTokenRefreshListener(PushTokenRefreshListener pushTokenRefreshListener) {
        this.tokenRefreshListener = pushTokenRefreshListener;
    }

    public ReReportTokenListener getReReportTokenListener() {
        return reReportTokenListener;
    }

    public void setReReportTokenListener(ReReportTokenListener reReportTokenListener) {
        this.reReportTokenListener = reReportTokenListener;
    }


    /**
     * Every registered channel gets the same start and end hour and minute.
     */
    public void setNoDisturbTime(Context context, int nStartHour, int nStartMin, int nEndHour, int nEndMin) {
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            BasePushChannel value = pushClients.get(key);
            value.setQuietHours(context, nStartHour, nStartMin, nEndHour, nEndMin);
        }
    }

    /**
     * Only tells each channel the app went to the background; the channel map is not cleared.
     */
    public void release(Context context) {
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            BasePushChannel value = pushClients.get(key);
            value.onAppBackground(context);
        }
    }

    /**
     * Registering a second channel under the same type replaces the earlier one.
     */
    public synchronized void registerPushClient(int typeDef, BasePushChannel client) {
        this.pushClients.put(typeDef, client);
    }

    public synchronized BasePushChannel getPushClient(int typeDef) {
        return this.pushClients.get(typeDef);
    }

    /**
     * Returns null whenever rejectPush is set, so callers must null-check even after setting a
     * listener.
     */
    public PushClientListener getClientListener() {
        if(rejectPush){
            return null;
        }
        return clientListener;
    }

    public PushMsgInterceptor getMessageInterceptor() {
        if(rejectPush){
            return null;
        }
        return messageInterceptor;
    }

    /**
     * 根据已注册的通道类型，将对应的pushtoken返回，为了解决子线程调用太早时，此时部分推送还没token有值
     */
    public Observable<List<PushTokenInfo>> getPushTokens(Context context) {
        final Context appContext = context.getApplicationContext();

        // Keys are copied first, so the stream works on the types registered at call time.
        List<Integer> typeList = new ArrayList<>();
        for (int i = 0; i < pushClients.size(); i++) {
            final int key = pushClients.keyAt(i);
            typeList.add(key);
        }
        // concatMap runs the fetches one after another and keeps key order; with five retries and
        // one-second waits, a type that never registers delays the list about five seconds before
        // adding its type-0 placeholder.
        return Observable.fromIterable(typeList).concatMap(new TokenFetcher(this,appContext)).toList().toObservable();
    }


    /**
     * Synchronous variant without retries: a null or unregistered channel yields a type-0, null-id
     * entry, so the list has one entry per key.
     */
    public List<PushTokenInfo> collectPushTokens(Context context) {
        final Context appContext = context.getApplicationContext();
        final List<PushTokenInfo> list = new ArrayList<>();
        for (int i = 0; i < pushClients.size(); i++) {
            final int key = pushClients.keyAt(i);
            BasePushChannel value = pushClients.get(key);
            if (value != null && value.registered) {
                list.add(new PushTokenInfo(key, value.getRegisterId(appContext)));
            } else {
                list.add(new PushTokenInfo(0, null));
            }
        }
        return list;
    }


    /**
     * Forwards activity start to each channel's onPrepare; the activity itself is not passed on.
     */
    public void onActivityStart(Activity activity) {
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            pushClients.get(key).onPrepare();
        }
    }

    public void onActivityStop(Activity activity) {
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            pushClients.get(key).onActivityDestroyed(activity);
        }
    }

    /**
     * Events are dropped silently when no event listener is set; rejectPush does not block
     * reporting.
     */
    public void reportEvent(String eventId, HashMap<String, String> map) {
        if (eventListener != null) {
            eventListener.onEventReport(eventId, map);
        }
    }

    public void reportPushArrive(String pushMsg, String strPushType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", pushMsg);
        map.put("carrier", strPushType);
        reportEvent(REMOTE_PUSH_ARRIVE, map);
    }

    public void reportDevReceive(String pushMsg, String strPushType, String token) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", pushMsg);
        map.put("carrier", strPushType);
        map.put("token", token);
        reportEvent(DEV_EVENT_PUSH_RECEIVE, map);
    }

    public void reportDevClick(String strPushType, String pushMsgId, String token) {
        HashMap<String, String> map = new HashMap<>();
        map.put("extras", pushMsgId);
        map.put("carrier", strPushType);
        map.put("token", token);
        reportEvent(DEV_EVENT_PUSH_CLICK, map);
    }

    // 将消息id分发给所有推送通道，单个通道异常不影响其他通道
    public void handlePushMessage(Context context, String pushMsgID) {
        // With rejection on, no channel hears of the click.
        if (rejectPush) {
            return;
        }
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            BasePushChannel value = pushClients.get(key);
            try {
                value.onPushClicked(context, pushMsgID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void applyAliasAndTags(Context context, String strAlias, LinkedHashSet<String> tags) {
        try {
            // The null tag is removed from the caller's set itself. A null set is passed on to
            // the channels as it is.
            if(tags!=null && tags.contains(null)) {
                tags.remove(null);
            }
        }catch (Throwable e){
        }


        // Builds a log-only string with a comma after each tag, e.g. tags a and b give "a,b,"; a
        // null set logs an empty string.
        StringBuilder debugBuf = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                debugBuf.append(tag).append(",");
            }
        }

        PushLog.verbose("applyTags:strAlias=" + strAlias + ", tags=" + debugBuf.toString());

        // Every channel receives the same alias and the same set object.
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            BasePushChannel value = pushClients.get(key);
            value.setTags(context, strAlias, tags);
        }
    }

    public final void notifyTokenRefresh(int pushType) {
        if(rejectPush){
            return;
        }

        // The re-report listener runs before the token refresh listener; either may be absent.
        ReReportTokenListener rrtl = getReReportTokenListener();
        if (rrtl != null) {
            rrtl.onReReport(pushType);
        }

        if (tokenRefreshListener != null) {
            tokenRefreshListener.onTokenRefresh(pushType);
        }
    }

    public void reportPushEvent(int notifyType, String messaageId, int pushType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", messaageId);
        String strPushType = PushTypeMapper.getPushTypeName(pushType);

        // 2: 点击, 1: 展示, 0: 接收
        if (notifyType == 2) {
            map.put("carrier", strPushType);
            reportEvent(REMOTE_PUSH_CLICK, map);
        } else if (notifyType == 1) {
            map.put("show_result", strPushType);
            reportEvent(REMOTE_PUSH_RECEIVE_SHOW, map);
        } else if (notifyType == 0) {
            map.put("show_result", strPushType);
            reportEvent(REMOTE_PUSH_RECEIVE, map);
        }
    }

    //判别是否重复消息
    public boolean isDuplicateMessage(String extra) {
        // Under rejection every message counts as a duplicate.
        if (rejectPush){
            return true;
        }

        // Only JSON payloads with a non-empty unique_messageid take part; anything else, including
        // text that fails to parse, counts as new and nothing is stored.
        String messageId = "";
        if (!TextUtils.isEmpty(extra) && extra.contains("unique_messageid")) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                messageId = jsonObject.optString("unique_messageid");
            } catch (Exception e) {
            }
        }

        if(TextUtils.isEmpty(messageId)){
            return false;
        }

        try {
            IVivaSharedPref prefs = PushPrefs.getPrefs();
            String messageList = prefs.getString(PUSH_MESSAGE_LIST_KEY, "");
            JSONObject jsonObject;
            if (TextUtils.isEmpty(messageList)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(messageList);
            }

            // A first sighting stores the current time and returns false. A repeat returns true,
            // keeps its first time, and prunes every entry, itself included, stored more than 72
            // hours from now; e.g. an id stored 80 hours ago is removed, so this arrival is a
            // duplicate but the next one is new.
            boolean bDupMsgId = false;
            if (TextUtils.isEmpty(jsonObject.optString(messageId))) {
                jsonObject.put(messageId, System.currentTimeMillis());
            } else {
                ArrayList<String> itemsOverdue = new ArrayList<>();
                Iterator iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    // Math.abs counts future times by their distance too; a stored value that is
                    // not a number throws, and the method returns false without saving.
                    long time = Math.abs((Long.parseLong(jsonObject.optString(key)) - System.currentTimeMillis()) / 1000);
                    if (time > MESSAGE_EXPIRE_SECONDS) {
                        itemsOverdue.add(key);
                    }
                }
                for (String item : itemsOverdue) {
                    jsonObject.remove(item);
                }
                bDupMsgId = true;
            }

            // Written back on both paths, so the new id or the pruned list persists.
            PushPrefs.getPrefs().setString(PUSH_MESSAGE_LIST_KEY, jsonObject.toString());

            return bDupMsgId;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reaches only the channels registered before this call.
     */
    public void initClients(Context context) {
        for (int i = 0; i < pushClients.size(); i++) {
            int key = pushClients.keyAt(i);
            BasePushChannel value = pushClients.get(key);
            value.onNotificationReady(context);
        }
    }
}
