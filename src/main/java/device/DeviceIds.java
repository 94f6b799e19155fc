/*
 * Collects device identifiers: the Android ID raw or MD5-hashed, an advertising id taken from the
 * settings model or Google Play services, the wlan0 MAC address, and whether READ_PHONE_STATE is
 * granted. The hashed ID, advertising info and MAC are kept in public static fields that fill on
 * first use. Every accessor is static synchronized, so these caches are written under the class
 * lock and one slow lookup makes the others wait.
 */
package device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.dordeno.mobile.platform.viva_setting.VivaSettingModel;

import app.setting.VivaSettingLoader;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIds {

    public static String MD5;
    public static String cachedAdId = "";
    public static AdvertisingIdClient.Info adInfoCache;
    public static String macAddressCache;

    public static final String EMPTY_MAC_ADDRESS = "02:00:00:00:00:00";

    public final static String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    public static boolean hasPhoneStatePermission(Context cx) {
        // checkCallingOrSelfPermission also passes when an IPC caller, rather than this process,
        // holds the permission.
        return cx.checkCallingOrSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }


    public static synchronized String getAndroidId(Context cx) {
        String android_id = null;
        try {
            // Not cached; any failure is swallowed and yields null.
            android_id = Settings.Secure.getString(cx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable throwable) {

        }
        return android_id;
    }

    public static synchronized String getAndroidIdMd5(Context cx) {
        // The cache is set even on failure: a missing ID or any throwable, including a null from
        // Md5Util.md5 reaching toLowerCase, stores "" so the lookup is never retried.
        if (MD5 == null) {
            try {
                String android_id = Settings.Secure.getString(cx.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (!TextUtils.isEmpty(android_id)) {
                    MD5 = Md5Util.md5(android_id).toLowerCase();
                } else {
                    MD5 = "";
                }
            } catch (Throwable throwable) {
                MD5 = "";
            }
        }
        return MD5;
    }

    public static synchronized String getCachedAdId(Context cx) {
        return cachedAdId;
    }

    public static synchronized String getAdId(Context cx) {
        String adid = null;
        VivaSettingModel model = VivaSettingLoader.loadModel(cx);
        // An adid from the loaded settings model wins; otherwise the Play services info is used
        // with its all-zero id treated as absent, so the result can be null.
        if (model != null && model.mediaSource != null && !TextUtils.isEmpty(model.mediaSource.adid)) {
            adid = model.mediaSource.adid;
        } else {
            AdvertisingIdClient.Info adInfo = getAdvertisingIdInfo(cx);
            if (adInfo != null && !"00000000-0000-0000-0000-000000000000".equals(adInfo.getId())) {
                adid = adInfo.getId();
            }
        }
        return adid;
    }


    public static synchronized AdvertisingIdClient.Info getAdvertisingIdInfo(Context cx) {
        // Only a successful, non-"unknown" result is cached; on failure the field stays null and
        // the next call tries again. The library call blocks and must not run on the main thread,
        // and the class lock stays held meanwhile.
        if (adInfoCache == null) {
            try {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(cx) == ConnectionResult.SUCCESS) {
                    AdvertisingIdClient.Info inf = AdvertisingIdClient.getAdvertisingIdInfo(cx);
                    if (inf != null && !inf.getId().toLowerCase().contains("unknown")) {
                        adInfoCache = inf;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return adInfoCache;
    }

    /**
     * 检测设备是否限制广告追踪
     */
    public static synchronized boolean isAdTrackingLimited(Context cx) {
        AdvertisingIdClient.Info adInfo = getAdvertisingIdInfo(cx);
        if (adInfo != null) {
            return adInfo.isLimitAdTrackingEnabled();
        }

        //获取广告ID被限制或者异常,默认没有限制
        return false;
    }

    public static synchronized String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read and the first match returns; if none
                // exists the loop ends and EMPTY_MAC_ADDRESS is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints negatives as their unsigned value, so (byte)-1 becomes
                    // FF; bytes {0x3C, -1} build "3C:FF:" before the trailing colon is cut.
                    macAddress.append(String.format("%02X:", b));
                }

                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return EMPTY_MAC_ADDRESS;
    }


    public static synchronized String getCachedMacAddress() {
        if (macAddressCache == null) {
            try {
                String address = getMacAddress().toUpperCase();
                if (TextUtils.isEmpty(address)) {
                    address = "";
                }
                // Both the placeholder address and any failure cache "", so callers see a real
                // address or empty, and the interface scan runs once.
                if (TextUtils.equals(address, EMPTY_MAC_ADDRESS)) {
                    macAddressCache = "";
                } else {
                    macAddressCache = address;
                }
            } catch (Throwable throwable) {
                //永远置为空字符串
                macAddressCache = "";
            }
        }
        return macAddressCache;
    }

}
