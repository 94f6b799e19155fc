/*
 * Reads the app's version code and name from the PackageManager entry of the context's own package
 * and caches each in a public static field.
 */
package common;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppVersion {
    public static long versionCode;
    public static String versionName;

    public static long getVersionCode(Context context) {
        // 0 counts as unset, so a zero code is looked up again on every call; if the lookup
        // throws, the cached value is returned as it stands.
        if (versionCode != 0) {
            return versionCode;
        }

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pinfo.versionCode;
            if (versionCode <= 0) {
                return 0;
            }
        } catch (Exception e) {

        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        if (versionName != null) {
            return versionName;
        }

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;

            // A null name stays uncached and yields ""; an exception leaves the field null, which
            // is then returned.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

        }

        return versionName;
    }
}
