package com.dordeno.mobile.component.utils.runtime;

import android.app.Application;

import com.dordeno.mobile.platform.util.QVAppRuntime;

/**
 * How this process was started, by mode number: 1 the first launch after install, 2 the first
 * launch after an update, any other number a normal launch (see QVAppRuntime).
 */
public final class AppRuntime {

    private AppRuntime() {
    }

    public static void init(Application application) {
        QVAppRuntime.init(application);
    }

    public static boolean isEnabled(int mode) {
        switch (mode) {
            case 1:
                return QVAppRuntime.isRunMode(QVAppRuntime.RunMode.FIRST_LAUNCH);
            case 2:
                return QVAppRuntime.isRunMode(QVAppRuntime.RunMode.UPGRADE_LAUNCH);
            default:
                return QVAppRuntime.isRunMode(QVAppRuntime.RunMode.NORMAL_LAUNCH);
        }
    }
}
