/*
 * Returns a per-install identifier. It reads the value from the xy_fingerprint preferences or,
 * when none is stored, creates a "[A2]"-prefixed random UUID and saves it there. The result is
 * cached in a volatile static field.
 */
package app.device3;

import android.content.Context;
import android.text.TextUtils;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.util.UUID;

import prefs.SharedPrefFactory;

public class FingerprintHelper {

    public static volatile String fingerprint;

    public static String getFingerprint(Context context) {
        // The unlocked check lets later calls skip the lock. Inside the lock, the stored value is
        // read again, so callers racing on the first call end up with the saved fingerprint.
        if (TextUtils.isEmpty(fingerprint)) {
            synchronized (FingerprintHelper.class) {
                IVivaSharedPref sharedPref = SharedPrefFactory.getSharedPref(context, "xy_fingerprint");
                fingerprint = sharedPref.getString("finger_print", null);
                // 缓存优先
                if (TextUtils.isEmpty(fingerprint)) {
                    fingerprint = "[A2]" + UUID.randomUUID().toString();
                    // 写到本地缓存
                    sharedPref.putString("finger_print", fingerprint);
                }
            }
        }

        return fingerprint;
    }
}
