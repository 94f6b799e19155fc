/*
 * Stores and returns the last entered effect text as one string. The string lives in the shared
 * preference named by LAST_TEXT_KEY_ID, under key PREF_TEXT_KEY. getLastText returns an empty
 * string until setLastText has written a value. Both methods look the preference up through
 * getPrefs.
 */
package app.effect5;

import android.content.Context;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import prefs.SharedPrefFactory;

public class EffectTextPrefs {
    public static final String PREF_FILE_NAME = "EFFECT_SP_FILE_NAME";
    public static final String PREF_TEXT_KEY = "EFFECT_SP_KEY";

    public static final String LAST_TEXT_KEY_ID = "LAST_TEXT_KEY";

    public static String getLastText(Context context, String sceneID) {
        return getPrefs(context, LAST_TEXT_KEY_ID).getString(PREF_TEXT_KEY, "");
    }

    public static void setLastText(String text, Context context, String sceneID) {
        getPrefs(context, LAST_TEXT_KEY_ID).setString(PREF_TEXT_KEY, text);
    }

    public static IVivaSharedPref getPrefs(Context context, String tag) {
        return SharedPrefFactory.getSharedPref(context, tag);
    }
}
