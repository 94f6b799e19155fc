/*
 * Gathers what the device reports about itself: ANDROID_ID and the advertising id, both read
 * through the HTTP core's context, plus a map of build and locale facts. Either id comes back as
 * null when reading it fails.
 */
package deviceinfo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device's ids and description that device login sends (only with the user's consent).
 */
public class DeviceInfoProvider {

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        try {
            return Settings.Secure.getString(DordeNoHttpCore.getHttpContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The advertising id; null where Play services give none (call off the main thread). */
    public static String getIdfaId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(DordeNoHttpCore.getHttpContext());
            // A user who limited ad tracking gets null, the same as when no info comes back.
            return info == null || info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Throwable e) {
            return null;
        }
    }

    public static Map<String, String> getDeviceInfo() {
        // LinkedHashMap keeps keys in insertion order, brand first and locale last. The locale
        // reads like "en_US".
        Map<String, String> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        info.put("release", Build.VERSION.RELEASE);
        info.put("locale", Locale.getDefault().toString());
        return info;
    }
}
