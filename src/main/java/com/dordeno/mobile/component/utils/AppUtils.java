/*
 * Holds the Application passed to init for static access elsewhere; init must run first, since
 * until then application is null and showToast shows nothing.
 */
package com.dordeno.mobile.component.utils;

import android.app.Application;

import androidx.annotation.StringRes;

import com.dordeno.mobile.component.utils.runtime.AppRuntime;

public class AppUtils {

    public static Application application;

    public static void init(Application application) {
        AppUtils.application = application;
        AppRuntime.init(application);
    }

    public static Application getApp() {
        return application;
    }


    public static void showToast(@StringRes int hint) {
        ToastUtils.showShortToast(application, hint);
    }
}
