package com.dordeno.mobile.platform.mediasource.version;

/**
 * How this launch relates to the install: the install's time and version, and the launch type.
 */
public class _MediaSourceInfo {
    public enum Type {
        FirstInstallLaunch,
        UpgradeLaunch,
        NormalLaunch
    }

    public long installTime;
    public String installVersionName;
    public long installVersionCode;
    public Type launchType;
}
