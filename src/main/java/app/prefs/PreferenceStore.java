/*
 * Lazily creates one instance over a private SharedPreferences file and offers int and boolean
 * reads and writes. Writes use apply, so a read sees the new value at once while the disk write
 * happens in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.global.AppEnv;

/**
 * The app's plain key-value settings (TemplatePrefs keeps its template and recorder flags here),
 * in one SharedPreferences file of the application.
 */
public class PreferenceStore {
    public static final String PREFERENCES_NAME = "PreferenceStore";
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            // Built from AppEnv's application on the first call. Because getInstance is
            // synchronized, two threads cannot each create a store.
            instance = new PreferenceStore(AppEnv.INSTANCE.getRequiredApplication());
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
