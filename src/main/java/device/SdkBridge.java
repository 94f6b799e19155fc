/*
 * Static pass-through that forwards oaid setup and lookup to OaidHelper unchanged.
 */
package device;

import android.content.Context;

import app.device3.OaidHelper;

public class SdkBridge {

    public static String getOaid() {
        return OaidHelper.getOaid();
    }


    public static void initOaid(Context ct) {
        OaidHelper.init(ct);
    }
}
