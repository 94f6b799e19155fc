package app.kv;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value settings (keys in PrefKeys), kept in MMKV's default store. init runs once
 * from the Application before any read or write.
 */
public class AppPrefs {
    private static MMKV kv;

    public static void init(Context context) {
        MMKV.initialize(context);
        kv = MMKV.defaultMMKV();
    }

    public static String getString(String key, String defValue) {
        return kv.decodeString(key, defValue);
    }

    public static void putString(String key, String value) {
        kv.encode(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return kv.decodeBool(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        kv.encode(key, value);
    }

    public static int getInt(String key, int defValue) {
        return kv.decodeInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        kv.encode(key, value);
    }

    public static long getLong(String key, long defValue) {
        return kv.decodeLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        kv.encode(key, value);
    }
}
