package com.dordeno.jallarix.common;

import android.util.Log;

/**
 * The app's log with the caller's tag.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
