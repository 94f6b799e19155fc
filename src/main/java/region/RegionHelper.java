package region;

import android.content.Context;
import android.text.TextUtils;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import java.util.Locale;

import app.device2.SimCountryProvider;

/**
 * The country the requests say they come from: the SIM's, else the locale's.
 */
public class RegionHelper {
    public static String getRegionCode() {
        Context context = DordeNoHttpCore.getHttpContext();
        String sim = context == null ? null : SimCountryProvider.getSimCountryIso(context);
        if (!TextUtils.isEmpty(sim)) {
            return sim.toUpperCase(Locale.US);
        }
        return Locale.getDefault().getCountry();
    }
}
