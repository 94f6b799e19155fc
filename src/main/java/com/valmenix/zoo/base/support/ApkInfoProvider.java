/*
 * Collects the installed app's identity from a Context: package name, version code and name,
 * channel from AppKeyHelper, target SDK, a manifest meta-data flag and the debuggable flag, then
 * serves them through getters. One shared instance is built either lazily by getInstance from the
 * application that AppUtilsKt returns, or by initialize with a caller's context; whichever runs
 * first wins. Each lookup has its own try block, so one failure leaves only that field at its
 * default. The static sdkVersion is set only when a constructor gets a non-null context.
 */
package com.valmenix.zoo.base.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jallarix.support.ktx.AppUtilsKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import appkey.AppKeyHelper;

public class ApkInfoProvider {
    /**
     * Volatile so the double-checked locking in getInstance and initialize never hands another
     * thread a half-built instance.
     */
    public volatile static ApkInfoProvider instance;
    public final static String mainPackageName = "com.song.ailab";

    public final static String buildId = "319";

    public final static String buildVersionCodeKey = "buildVersionCode";
    public final static String lastMergeVersionCodeKey = "lastMergeVersionCode";
    public final static String lastMergeVersionNameKey = "lastMergeVersionName";
    public static final int VERSION_TYPE_RELEASE = 0;
    public static final int VERSION_TYPE_DEBUG = 1;
    public static final String developFunctionMetaKey = "OpenDevelopFunction";

    @Retention(RetentionPolicy.SOURCE)
    public @interface VersionType {
    }

    /**
     * 版本类型
     */
    public int versionType = 0;

    /**
     * Static and null until a constructor runs with a non-null context, then it holds buildId.
     */
    public static String sdkVersion;
    public String packageName = "";
    public int targetSdkVersion = 0;

    public int versionCode = 0;
    public String versionName = "0.0.0";
    /**
     * Built as versionName + "_" + channel, e.g. "2.1.0" with channel "gp" gives "2.1.0_gp"; the
     * default stays only for a null context.
     */
    public String fullVersion = "0.0.0_0";

    /**
     * 功能开放：Application设置开放功能
     */
    public boolean openDevelopFunction = false;

    public boolean debuggable = false;
    public String channel = "";

    public ApkInfoProvider(Context context) {
        // With no context every field keeps its default and packageName stays "", which is what
        // makes requireVersionType throw.
        if (context == null) {
            return;
        }
        // The type becomes VERSION_TYPE_DEBUG only when the running package equals
        // mainPackageName; any other package keeps 0, VERSION_TYPE_RELEASE.
        if (mainPackageName.equals(context.getPackageName())) {
            versionType = VERSION_TYPE_DEBUG;
        }

        try {
            // Flag 0 fetches no extra data; if the package is not found, versionCode stays 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        packageName = context.getPackageName();

        channel = AppKeyHelper.getChannel(context);

        // Uses whatever versionName and channel hold at this point, so a failed version lookup
        // yields "0.0.0_" plus the channel.
        fullVersion = versionName + "_" + channel;

        // Any Exception here leaves targetSdkVersion at 0.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            if (appInfo != null) {
                targetSdkVersion = appInfo.targetSdkVersion;
            }
        } catch (Exception e) {
        }

        // A second lookup is needed because ApplicationInfo.metaData is filled only when
        // GET_META_DATA is passed; getBoolean gives false when the key is absent.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    this.openDevelopFunction = metaData.getBoolean(developFunctionMetaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Bit test on the flags word: true only when the FLAG_DEBUGGABLE bit is set.
            this.debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        sdkVersion = buildId;
    }

    public static ApkInfoProvider getInstance() {
        if (instance == null) {
            synchronized (ApkInfoProvider.class) {
                if (instance == null) {
                    // Second null check inside the lock so two threads racing past the first check
                    // build only one instance.
                    instance = new ApkInfoProvider(AppUtilsKt.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * When an instance already exists, from getInstance or an earlier call, the context given here
     * is ignored.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (ApkInfoProvider.class) {
                if (instance == null) {
                    instance = new ApkInfoProvider(context);
                }
            }
        }
    }

    public int requireVersionType() {
        // Throws when the constructor never read a context (packageName still empty). Both
        // VERSION_TYPE_RELEASE and VERSION_TYPE_DEBUG are returned once initialised.
        if (packageName.isEmpty()) {
            throw new RuntimeException("Version type init error.");
        }
        return versionType;
    }


    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionType() {
        return versionType;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isOpenDevelopFunction() {
        return openDevelopFunction;
    }
}
