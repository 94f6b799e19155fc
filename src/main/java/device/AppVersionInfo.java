/*
 * Reads the app's own version code and name from the package manager and memoizes each in a public
 * static field, so later calls skip the lookup. Exceptions are swallowed, leaving 0 or null as the
 * result.
 */
package device;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppVersionInfo {

    public static long versionCode = 0;
    public static String versionName = null;

    public static long getVersionCode(Context context) {
        // Zero doubles as "not loaded", so a real code of 0 triggers a fresh lookup on every call.
        if (versionCode != 0) {
            return versionCode;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            if (versionCode <= 0) {
                return 0;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        if (null != versionName) {
            return versionName;
        }
        try {
            android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }
}
