/*
 * Returns the SIM country code in upper case, cached in a static field after the first call.
 */
package app.device2;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Simcard iso code
 */
public class SimCountryProvider {
    public static String simCountryIso;

    public static String getSimCountryIso(Context context) {
        if (simCountryIso != null) { // 缓存
            return simCountryIso;
        }
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getSimCountryIso() != null) {
                // Default-locale uppercasing turns "i" into dotted "İ" under a Turkish locale; the
                // branch below maps it back to "I".
                simCountryIso = telephonyManager.getSimCountryIso().toUpperCase();
            }
        }
        // An empty result is cached too, so later calls return "" without querying again.
        if (simCountryIso == null) {
            simCountryIso = "";
        } else if (simCountryIso.contains("İ")) {
            simCountryIso = simCountryIso.replace("İ", "I");
        }
        return simCountryIso;
    }
}
