/*
 * Reads the running app's own version code from the PackageManager, returning -1 when the package
 * lookup fails.
 */
package com.dordeno.engine.component.template.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class _XytUtil {
    private _XytUtil() {
    }

    /**
     * The app's version code, or -1 when the package cannot be read.
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode packs versionCodeMajor into the high 32 bits above versionCode.
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1L;
        }
    }
}
