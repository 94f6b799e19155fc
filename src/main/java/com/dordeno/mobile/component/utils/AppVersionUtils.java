/*
 * Lazily reads and caches the app's version code and name through the Application held by
 * AppUtils, which must be initialised first; failures are swallowed.
 */
package com.dordeno.mobile.component.utils;

public class AppVersionUtils {
    public static long versionCode = 0;
    public static String versionName;

    public static long getVersionCode() {
        // 0 means not loaded, so a code of 0 or a failed lookup is queried again on every call.
        if (versionCode != 0) {
            return versionCode;
        }

        try {
            versionCode = AppUtils.getApp().getPackageManager().getPackageInfo(AppUtils.getApp().getPackageName(), 0).versionCode;
            if (versionCode <= 0) {
                return 0;
            }
        } catch (Exception e) {
        }

        return versionCode;
    }

    public static String getVersionName() {
        // A null name from the package returns "" and is retried next time, an empty one is
        // cached, and a failed lookup returns null.
        if (versionName != null) {
            return versionName;
        }

        try {
            versionName = AppUtils.getApp().getPackageManager().getPackageInfo(AppUtils.getApp().getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }

        return versionName;
    }
}
