/*
 * A process-wide singleton store backed by the file egm_engine_setting. Every typed getter and
 * setter forwards its key and value unchanged to the handle the base class opened.
 */
package engine.settings;

import androidx.annotation.Nullable;

public class EngineSettings extends BaseSettingsPrefs {

    /**
     * Volatile, so a thread that sees a non-null reference also sees the fully built object, which
     * the double-checked locking in getInstance relies on.
     */
    public static volatile EngineSettings instance;

    /**
     * Only the first caller that finds the field null under the class lock constructs the store,
     * so the file is opened and size-checked once per process.
     */
    public static EngineSettings getInstance() {
        if (EngineSettings.instance == null) {
            synchronized (EngineSettings.class) {
                if (EngineSettings.instance == null) {
                    EngineSettings.instance = new EngineSettings();
                }
            }
        }
        return EngineSettings.instance;
    }

    @Override
    public String getPrefFileName() {
        return "egm_engine_setting";
    }

    public boolean getBoolean3(String key, boolean defValue) {
        return getSharedPref().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getSharedPref().setBoolean(key, value);
    }

    public float getFloat2(String key, float defValue) {
        return getSharedPref().getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        getSharedPref().setFloat(key, value);
    }

    public int getInt2(String key, int def) {
        return getSharedPref().getInt(key, def);
    }

    public void putInt(String key, int value) {
        getSharedPref().setInt(key, value);
    }

    public long getLong2(String key, long def) {
        return getSharedPref().getLong(key, def);
    }

    public void putLong(String key, long value) {
        getSharedPref().setLong(key, value);
    }

    public String getString3(String key, @Nullable String def) {
        return getSharedPref().getString(key, def);
    }

    /**
     * A null value is passed through to the store as is.
     */
    public void putString(String key, @Nullable String value) {
        getSharedPref().setString(key, value);
    }

    public void remove3(String key) {
        getSharedPref().remove(key);
    }
}
