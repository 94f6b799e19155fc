package com.dordeno.engine.component.template.sp;

import android.content.Context;
import android.content.SharedPreferences;

import app.runtime.ContextHolder;

/**
 * The template registry's own settings: the app version whose bundled templates were installed
 * last.
 */
public final class _XytSharedPref {
    private static final String PREF_NAME = "xyt_template_pref";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";
    private static final _XytSharedPref INSTANCE = new _XytSharedPref();

    public static _XytSharedPref getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = ContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when nothing was installed yet. With reset, the stored code is cleared after it is read,
     * so the next check installs again.
     */
    public long getLastVersionCode(boolean reset) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return 0L;
        }
        long code = prefs.getLong(KEY_LAST_VERSION_CODE, 0L);
        if (reset) {
            prefs.edit().remove(KEY_LAST_VERSION_CODE).apply();
        }
        return code;
    }

    public void setLastVersionCode(long versionCode) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(KEY_LAST_VERSION_CODE, versionCode).apply();
        }
    }
}
