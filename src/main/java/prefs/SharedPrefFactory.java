/*
 * Each create or getSharedPref call wraps the named private SharedPreferences file in a new
 * PrefStore. The PrefStore forwards every read straight to that file and saves every write with
 * apply. Writes are therefore seen at once by later reads, while the disk write happens in the
 * background. getFileSize looks only at the XML file Android keeps for that name, so it measures
 * what has reached disk.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.io.File;

/**
 * Opens the app's named key/value stores on SharedPreferences.
 */
public class SharedPrefFactory {

    public static IVivaSharedPref create(Context context, String name) {
        // Going through the application context makes the result independent of which context the
        // caller passed, and MODE_PRIVATE keeps the file readable by this app alone.
        return new PrefStore(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static IVivaSharedPref getSharedPref(Context context, String name) {
        return create(context, name);
    }

    /**
     * The size in bytes of the store's file, 0 if it has none yet.
     */
    public static long getFileSize(Context context, String name) {
        // Android keeps each named preferences file at dataDir/shared_prefs/name.xml, so a store
        // written only with apply may be larger in memory than this size shows for a moment.
        File file = new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), name + ".xml");
        return file.exists() ? file.length() : 0;
    }

    private static class PrefStore implements IVivaSharedPref {
        private final SharedPreferences sp;

        PrefStore(SharedPreferences sp) {
            this.sp = sp;
        }

        @Override public String getString(String key, String defValue) { return sp.getString(key, defValue); }
        /**
         * apply changes memory at once and writes to disk later without reporting a failure; every
         * setter, remove and clear here works the same way.
         */
        @Override public void setString(String key, String value) { sp.edit().putString(key, value).apply(); }
        /**
         * putString and putBoolean behave exactly like setString and setBoolean.
         */
        @Override public void putString(String key, String value) { setString(key, value); }
        @Override public int getInt(String key, int defValue) { return sp.getInt(key, defValue); }
        @Override public void setInt(String key, int value) { sp.edit().putInt(key, value).apply(); }
        @Override public long getLong(String key, long defValue) { return sp.getLong(key, defValue); }
        @Override public void setLong(String key, long value) { sp.edit().putLong(key, value).apply(); }
        @Override public float getFloat(String key, float defValue) { return sp.getFloat(key, defValue); }
        @Override public void setFloat(String key, float value) { sp.edit().putFloat(key, value).apply(); }
        @Override public boolean getBoolean(String key, boolean defValue) { return sp.getBoolean(key, defValue); }
        @Override public void setBoolean(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); }
        @Override public void putBoolean(String key, boolean value) { setBoolean(key, value); }
        @Override public boolean contains(String key) { return sp.contains(key); }
        @Override public void remove(String key) { sp.edit().remove(key).apply(); }
        @Override public void clear() { sp.edit().clear().apply(); }
    }
}
