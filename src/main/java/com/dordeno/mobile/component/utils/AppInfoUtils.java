/*
 * Reads facts about the installed app from PackageManager: its version name, a manifest meta-data
 * value, and a digest of a package's signing certificate. Each lookup swallows its exceptions and
 * returns a fallback ("0", the caller's default or null) instead of throwing. getSignature passes
 * the certificate bytes to digestSignature, which formats the hash through DigestUtils.bytesToHex.
 */
package com.dordeno.mobile.component.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;

public class AppInfoUtils {
    /**
     * Empty means not yet loaded; once set, getVersionName returns it without asking
     * PackageManager again.
     */
    public static String cachedVersionName = "";

    //*************************app info相关****************************************

    public static String getVersionName(Context context) {
        String versionName = "0";
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
            // A null or empty name returns "0" without caching, so the next call queries again; a
            // failed lookup instead falls through with "0" and caches that.
            if (versionName == null || versionName.length() <= 0) {
                return "0";
            }
        } catch (Exception e) {
        }
        cachedVersionName = versionName;
        return versionName;
    }

    /**
     * 获取应用 meta-data 中指定 key 的值
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        PackageManager pm = context.getPackageManager();
        Object data = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                data = info.metaData.get(key);
            }
        } catch (Exception e) {
        }

        // Meta-data values of any type come back through String.valueOf, so an integer 5 becomes
        // "5"; a missing key, absent meta-data or a failed lookup yields defaultValue.
        return data != null ? String.valueOf(data) : defaultValue;
    }

    //************************签名相关*****************************************

    /**
     * 获取apk签名信息 Signature
     *
     * @param context     context
     * @param packageName apk的packageName
     * @param digest      apk签名的摘要算法 如(MD5/SHA1/SHA-256)
     * @return 使用摘要算法加密的签名信息
     */
    public static String getSignature(Context context, String packageName, String digest) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pis = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is digested; any failure, including an unknown package,
            // ends in null.
            byte[] cert = pis.signatures[0].toByteArray();
            return digestSignature(cert, digest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用摘要算法加密签名
     *
     * @param cert   签名文件cert
     * @param digest 摘要算法名称(MD5/SHA1/SHA-256)
     * @return 以冒号分隔的16进制摘要字符串
     */
    public static String digestSignature(byte[] cert, String digest) {
        String msg;
        try {
            // An unsupported algorithm name throws here and the method returns null.
            MessageDigest md = MessageDigest.getInstance(digest);
            md.update(cert);
            // 字节到十六进制的格式转换
            msg = DigestUtils.bytesToHex(md.digest(), ":");
        } catch (Throwable e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }
}
