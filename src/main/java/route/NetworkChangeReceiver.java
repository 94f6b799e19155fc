/*
 * Listens for connectivity changes. When a mobile or Wi-Fi connection comes up and the route
 * manager has no cached domain data, it asks for routes again and reports the missing cache.
 * register installs one receiver on the HTTP core context, and the static flag stops later calls
 * from adding more.
 */
package route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.route.RouteManager;

import app.route.report.RouteReport;

import common.HttpCoreLog;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static boolean registered;

    /**
     * Does nothing until the HTTP core has a context. The flag is set only once a context is
     * found, so a later call can still register.
     */
    public static void register() {
        if (!registered) {
            Context context = DordeNoHttpCore.getHttpContext();
            if (context != null) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
                context.registerReceiver(networkChangeReceiver, intentFilter);
            }
        }
    }

    /**
     * Any other connection type counts as unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int type = info.getType();
            return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered right after registration is ignored, so registering alone
        // does not trigger a route request.
        boolean isSticky = isInitialStickyBroadcast();
        boolean available = false;
        // A SecurityException leaves available false, which is treated as no network.
        try {
            available = isNetworkAvailable(context);
        } catch (SecurityException ignored) {
        }
        HttpCoreLog.logDebug("DordeNoHttpCore", "RouteNetworkReceiver NetWork:" + available + ",isSticky:" + isSticky);
        if (!isSticky && available) {
            boolean haveCache = RouteManager.getInstance().getDomainCache().hasCache();
            HttpCoreLog.logDebug("DordeNoHttpCore", "RouteNetworkReceiver haveCache " + haveCache);
            if (!haveCache) {
                RouteManager.getInstance().requestRoute();
                RouteReport.reportNoCache();
            }
        }
    }
}
