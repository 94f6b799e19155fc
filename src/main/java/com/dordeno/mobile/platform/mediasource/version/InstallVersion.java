/*
 * Builds a _MediaSourceInfo for this install. Install time, version name and version code come
 * from the PackageManager, and the launch type comes from QVAppRuntime's run mode.
 */
package com.dordeno.mobile.platform.mediasource.version;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dordeno.mobile.platform.util.QVAppRuntime;

/**
 * Reads the install of this app: when it was installed, its version, and whether this is the
 * first launch after install or after an upgrade.
 */
public class InstallVersion {
    private final Context context;

    public InstallVersion(Context context) {
        this.context = context;
    }

    public _MediaSourceInfo getInstallType() {
        _MediaSourceInfo info = new _MediaSourceInfo();
        // Any Exception, such as the package not being found, is swallowed. The package fields
        // keep their defaults while the launch type is still set.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.installTime = packageInfo.firstInstallTime;
            info.installVersionName = packageInfo.versionName;
            // The long version code holds versionCode in its low 32 bits and the major version in
            // the high bits.
            info.installVersionCode = packageInfo.getLongVersionCode();
        } catch (Exception ignore) {
        }
        // Initialised here so that the run-mode checks below can read it.
        QVAppRuntime.init(context);
        // First launch is checked before upgrade, so if both modes held, the first-install type
        // wins.
        if (QVAppRuntime.isRunMode(QVAppRuntime.RunMode.FIRST_LAUNCH)) {
            info.launchType = _MediaSourceInfo.Type.FirstInstallLaunch;
        } else if (QVAppRuntime.isRunMode(QVAppRuntime.RunMode.UPGRADE_LAUNCH)) {
            info.launchType = _MediaSourceInfo.Type.UpgradeLaunch;
        } else {
            info.launchType = _MediaSourceInfo.Type.NormalLaunch;
        }
        return info;
    }
}
