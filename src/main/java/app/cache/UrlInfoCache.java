/*
 * Stores a JSON string and a millisecond timestamp for each URL, keeping each URL in its own
 * shared-preference file. The file name is the URL with every "/", "." and ":" removed. getPref
 * opens these files when first needed and keeps them in a static map that all instances share, so
 * setContext must be called before the first lookup of a new URL.
 */
package app.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.util.HashMap;

import prefs.SharedPrefFactory;

public class UrlInfoCache {

    public static final String KEY_INFO = "info";
    public static final String KEY_TIME = "time";
    public static HashMap<String, IVivaSharedPref> prefCache = new HashMap<>();
    public Context context;


    public IVivaSharedPref getPref(String url) {
        String key = url.replace("/", "")
                .replace(".", "")
                .replace(":", "");
        IVivaSharedPref pref = prefCache.get(key);
        if (pref == null) {
            pref = SharedPrefFactory.create(context, key);
            prefCache.put(key, pref);
        }
        return pref;
    }

    public boolean hasInfo(String url) {
        IVivaSharedPref pref = getPref(url);
        // A stored empty string counts the same as no entry.
        return !TextUtils.isEmpty(pref.getString(KEY_INFO, null));
    }


    public void updateTime(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("key=" + key + " must not null;");
        }
        IVivaSharedPref pref = getPref(key);
        pref.setLong(KEY_TIME, System.currentTimeMillis());
    }

    public void saveInfo(String key, String jsonStr) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(jsonStr)) {
            throw new IllegalStateException("url=" + key + ",jsonStr=" + jsonStr + " must not null;");
        }
        IVivaSharedPref pref = getPref(key);
        // Info and time are written together, so getTime gives the time of the last save;
        // updateTime refreshes only the time.
        pref.setString(KEY_INFO, jsonStr);
        pref.setLong(KEY_TIME, System.currentTimeMillis());
    }

    public String getInfo(String url) {
        IVivaSharedPref pref = getPref(url);
        return pref.getString(KEY_INFO, null);
    }

    public long getTime(String key) {
        IVivaSharedPref pref = getPref(key);
        // Returns 0 when no time has been written for this URL.
        return pref.getLong(KEY_TIME, 0L);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
