/*
 * Stores the app's version code in its own shared-preference file, under one key for the version
 * recorded at install and one for the current version. A lazily created singleton holds the
 * preference handle, opened with the context from getHttpContext(). Both save methods write
 * whatever getVersionCode returns at call time, so comparing the stored values with a fresh
 * getVersionCode shows whether the version has changed since they were written.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import prefs.SharedPrefFactory;

public class DeviceInstallRecord {

    public final static String PREF_NAME = "DordeNoDeviceNewInstall";
    public final static String KEY_INSTALL_VERSION = "install_version";
    public final static String KEY_CURRENT_VERSION = "current_version";
    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built instance.
     */
    public volatile static DeviceInstallRecord sInstance;

    public final IVivaSharedPref prefs;

    public DeviceInstallRecord() {
        prefs = SharedPrefFactory.create(DordeNoHttpCore.getHttpContext(), PREF_NAME);
    }

    /**
     * Returns 0 when the package lookup throws or reports a non-positive code, so a failed lookup
     * and an absent record look the same.
     */
    public static long getVersionCode() {
        Context context = DordeNoHttpCore.getHttpContext();
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            if (versionCode <= 0) {
                return 0;
            }
        } catch (Exception e) {
            //ignore
        }
        return versionCode;
    }

    public static DeviceInstallRecord getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInstallRecord.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInstallRecord();
                }
            }
        }
        return sInstance;
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    /**
     * Defaults to 0 when nothing was saved, which is also what a failed version lookup stores.
     */
    public long getCurrentVersion() {
        return prefs.getLong(KEY_CURRENT_VERSION, 0);
    }

    public boolean hasInstallRecord() {
        return prefs.contains(KEY_INSTALL_VERSION);
    }

    public void saveCurrentVersion() {
        prefs.setLong(KEY_CURRENT_VERSION, getVersionCode());
    }

    public void saveInstallVersion() {
        prefs.setLong(KEY_INSTALL_VERSION, getVersionCode());
    }
}
