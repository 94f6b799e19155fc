package com.dordeno.mobile.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

/**
 * Whether the device has a network now; wifiOnly true counts only Wi-Fi.
 */
public class NetworkUtils {

    public static boolean isConnected(boolean wifiOnly) {
        Context context = DordeNoHttpCore.getHttpContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return false;
        }
        return wifiOnly ? caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                : caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(boolean wifiOnly) {
        return isConnected(wifiOnly);
    }

    public static boolean isNetworkAvailable(boolean wifiOnly) {
        return isConnected(wifiOnly);
    }
}
