package com.vivavideo.mobile.component.sharedpref;

/**
 * A named key/value store of the app (one preference file each).
 */
public interface IVivaSharedPref {
    String getString(String key, String defValue);

    void setString(String key, String value);

    void putString(String key, String value);

    int getInt(String key, int defValue);

    void setInt(String key, int value);

    long getLong(String key, long defValue);

    void setLong(String key, long value);

    float getFloat(String key, float defValue);

    void setFloat(String key, float value);

    boolean getBoolean(String key, boolean defValue);

    void setBoolean(String key, boolean value);

    void putBoolean(String key, boolean value);

    boolean contains(String key);

    void remove(String key);

    void clear();
}
