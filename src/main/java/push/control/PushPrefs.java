/*
 * Opens the push preference store on demand. getPrefs creates it from appContext on first use, so
 * setAppContext must run first, or getPrefs returns null.
 */
package push.control;

import android.content.Context;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import prefs.SharedPrefFactory;

/**
 * 推送模块本地存储类
 */
public class PushPrefs {

    public static IVivaSharedPref prefs;
    public static String prefsName = "viva_push";
    public static Context appContext;

    public static IVivaSharedPref getPrefs() {
        // Once created, the store is reused even if a different context is set later.
        if (prefs == null && appContext != null) {
            prefs = SharedPrefFactory.getSharedPref(appContext, prefsName);
        }
        return prefs;
    }

    public static void setAppContext(Context appContext) {
        PushPrefs.appContext = appContext;
    }

}
