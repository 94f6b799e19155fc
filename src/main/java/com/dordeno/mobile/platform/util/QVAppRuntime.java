/*
 * Sorts the current process start into one of three modes by comparing the app's version code with
 * the code stored in prefs at the previous init. init decides once per process and then stores the
 * current code; isRunMode reads the result.
 */
package com.dordeno.mobile.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells how this process was started: the first launch after install, the first after an
 * update, or a normal launch. Decided once, at init.
 */
public class QVAppRuntime {

    public enum RunMode {
        FIRST_LAUNCH,
        UPGRADE_LAUNCH,
        NORMAL_LAUNCH
    }

    private static final String PREF_NAME = "qv_app_runtime";
    private static final String KEY_VERSION = "last_version_code";

    private static volatile RunMode runMode = RunMode.NORMAL_LAUNCH;
    /**
     * It is read and written only inside synchronized init, so a second call returns at once and
     * the mode stays fixed.
     */
    private static boolean decided;

    public static synchronized void init(Context context) {
        if (decided) {
            return;
        }
        decided = true;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception ignore) {
        }
        if (!prefs.contains(KEY_VERSION)) {
            runMode = RunMode.FIRST_LAUNCH;
        } else if (prefs.getLong(KEY_VERSION, 0) != versionCode) {
            runMode = RunMode.UPGRADE_LAUNCH;
        } else {
            runMode = RunMode.NORMAL_LAUNCH;
        }
        // Written on each process's first init, so the next process compares against this code and
        // gets NORMAL_LAUNCH unless the version changed again.
        prefs.edit().putLong(KEY_VERSION, versionCode).apply();
    }

    /**
     * Before init, runMode is NORMAL_LAUNCH, so only that mode matches.
     */
    public static boolean isRunMode(RunMode mode) {
        return runMode == mode;
    }
}
