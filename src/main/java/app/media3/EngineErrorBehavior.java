/*
 * Error reporting for engine operations: each method logs the code at error level under one shared
 * tag, then sends a key-value event holding that code under a single key, each method using its
 * own event name.
 */
package app.media3;

import android.util.Log;

import com.dordeno.jallarix.common.UserBehaviorLog;

import java.util.HashMap;

public class EngineErrorBehavior {

    public static final String TAG = "EngineOprateBehavior";

    public static void reportPlayerRefreshError(int errorCode) {
        Log.e(TAG, "playerRefreshError code = " + errorCode);
        HashMap<String, String> extra = new HashMap<>();
        // The event map takes strings, so the int code is converted; example: -3 becomes the text
        // -3.
        extra.put("code", String.valueOf(errorCode));
        UserBehaviorLog.onKVEvent("Player_Refresh_Error", extra);
    }

    public static void reportSubtitleAddError(int errorCode) {
        Log.e(TAG, "subtitleAddError code = " + errorCode);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("code", String.valueOf(errorCode));
        UserBehaviorLog.onKVEvent("Subtitle_Add_Error", extra);
    }

    public static void reportSubtitleReplaceError(int errorCode) {
        Log.e(TAG, "subtitleAddError code = " + errorCode);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("code", String.valueOf(errorCode));
        UserBehaviorLog.onKVEvent("Subtitle_Replace_Error", extra);
    }
}
