/*
 * Reads extras from an Intent without throwing: a null intent or any exception while reading
 * returns null or the caller's default.
 */
package com.dordeno.mobile.component.utils;

import android.content.Intent;
import android.os.Bundle;

/**
 * @Description 安全解析Intent参数工具
 */
public final class IntentUtils {

    public static Bundle getBundleExtra(Intent intent, String name) {
        if (intent == null) return null;
        try {
            // Any exception while reading is caught, so callers cannot tell a missing extra from
            // an unreadable one.
            return intent.getBundleExtra(name);
        } catch (Exception ignore) {
        }
        return null;
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        if (intent == null) return defaultValue;
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    public static String getStringExtra(Intent intent, String name) {
        if (intent == null) return null;
        try {
            return intent.getStringExtra(name);
        } catch (Exception ignore){
        }
        return null;
    }
}
