package com.dordeno.jallarix.common;

import android.util.Log;

import java.util.HashMap;

import analytics.AnalysisFacade;

/**
 * The app's behaviour events. They are logged once the user has agreed (setEnableConfig) and
 * carry the device account (updateAccount); ids go along only with consent to collect them.
 * Each logged event goes to the app's event log (AnalysisFacade), which uploads it.
 */
public class UserBehaviorLog {
    public static final String TAG = "UserBehaviorLog";

    private static volatile EnableConfig enableConfig = new EnableConfig(false);
    private static volatile boolean allowCollectPrivacy;
    private static volatile boolean loggerDebug;
    private static volatile String accountId;
    private static volatile long duid;

    public static void setEnableConfig(EnableConfig config) {
        enableConfig = config;
    }

    public static void setAllowCollectPrivacy(boolean allow) {
        allowCollectPrivacy = allow;
    }

    public static void setLoggerDebug(boolean debug) {
        loggerDebug = debug;
    }

    public static void updateAccount(String account, long deviceUid) {
        accountId = account;
        duid = deviceUid;
    }

    public static void onKVEvent(String eventId, HashMap<String, String> map) {
        if (!enableConfig.enabled) {
            return;
        }
        log("kv", eventId, map);
    }

    /** An event for the Ali log only; off when the config turns that log off. */
    public static void onAliEvent(String eventId, HashMap<String, String> map) {
        if (!enableConfig.enabled || !enableConfig.enableAli) {
            return;
        }
        log("ali", eventId, map);
    }

    private static void log(String channel, String eventId, HashMap<String, String> map) {
        HashMap<String, String> event = map == null ? new HashMap<>() : new HashMap<>(map);
        if (allowCollectPrivacy && duid != 0) {
            event.put("duid", String.valueOf(duid));
        }
        if (allowCollectPrivacy && accountId != null) {
            event.put("account", accountId);
        }
        if (loggerDebug || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, channel + " " + eventId + " " + event);
        }
        AnalysisFacade.trackEvent(eventId, event);
    }
}
