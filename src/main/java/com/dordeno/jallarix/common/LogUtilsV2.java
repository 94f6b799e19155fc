/*
 * Forwards i, d and e messages to android.util.Log under the fixed tag AppLog; a null message is
 * logged as the text null.
 */
package com.dordeno.jallarix.common;

import android.util.Log;

/**
 * The app's log under one tag.
 */
public class LogUtilsV2 {
    public static final String TAG = "AppLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
