/*
 * Reports connectivity from the active network of the ConnectivityManager reached through the HTTP
 * core's context. The two other public methods are aliases that give the same answer.
 */
package com.dordeno.mobile.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

/**
 * Whether the device has a network now; wifiOnly true counts only Wi-Fi.
 */
public class NetworkUtils {

    public static boolean isConnected(boolean wifiOnly) {
        Context context = DordeNoHttpCore.getHttpContext();
        // Before the HTTP core has a context, the check answers false rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // The active network as NetworkChangeReceiver reads it.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // With wifiOnly false, any connected network counts; with true, a connected mobile network
        // answers false.
        return !wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected(boolean wifiOnly) {
        return isConnected(wifiOnly);
    }

    public static boolean isNetworkAvailable(boolean wifiOnly) {
        return isConnected(wifiOnly);
    }
}
