/*
 * Parses JSON text either into a typed object with Gson or into single fields with org.json,
 * returning null, "" or the caller's default instead of throwing.
 */
package com.dordeno.mobile.component.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {
    @Nullable
    public static <T> T fromJson(@NonNull String json, @NonNull Class<T> clazz) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // A new Gson is built per call; malformed input or a type mismatch is printed and
                // yields null.
                return new Gson().fromJson(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static int getInt(@Nullable String json, @Nullable String key, int defaultValue) {
        int result = defaultValue;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns defaultValue for a missing key and coerces numeric strings, so
            // {"n":"7"} gives 7; null or malformed json also ends in defaultValue.
            result = jsonObject.optInt(key, defaultValue);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getString(@Nullable String json, @Nullable String key) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.optString(key);
        } catch (Exception ignored) {
        }
        return result;
    }
}
