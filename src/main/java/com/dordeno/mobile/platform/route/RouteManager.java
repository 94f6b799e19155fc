/*
 * One shared instance drives routing. start loads the stored country and zone and the cached
 * domains, reports CACHE at once if a cache exists, calls NetworkChangeReceiver.register and sends
 * the first request. requestRoute sends the current country and zone to the route server; a good
 * answer is saved to DomainCache, may move the country (as IP) and reports NETWORK on the main
 * thread. A failure reports an error, plus DEFAULT only when there was no cache at request time.
 * start must come first: requestRoute does nothing while countryZoneManager is null.
 */
package com.dordeno.mobile.platform.route;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.route.api.model.RouteConfigResponse;
import com.dordeno.mobile.platform.route.country.CountryZone;
import com.dordeno.mobile.platform.route.country.CountryZoneManager;
import com.dordeno.mobile.platform.route.country.RouteCountryConfig;
import com.dordeno.mobile.platform.route.country.Zone;
import com.dordeno.mobile.platform.viva_setting.ServerType;

import org.json.JSONObject;

import app.setting.VivaSettingLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import route.NetworkChangeReceiver;
import route.api.RouteApiClient;

/**
 * Routing: asks the route server which domains serve this device's country and zone, keeps the
 * answer, and tells the app when domains are ready (from the cache, the server or the defaults).
 */
public class RouteManager {
    public static final String ROUTE_MAP_PATH = "api/rest/router/domain/getRouterMap";

    private static final RouteManager instance = new RouteManager();

    private RouteConfig config = new RouteConfig();
    private RouteCallback routeCallback;
    private CountryZoneManager countryZoneManager;
    private final DomainCache domainCache = new DomainCache();
    /**
     * Set while a request is in flight; a requestRoute call in that time returns without sending.
     */
    private volatile boolean requesting;

    public static RouteManager getInstance() {
        return instance;
    }

    public synchronized void start(RouteConfig routeConfig, RouteCallback callback) {
        Context context = DordeNoHttpCore.getHttpContext();
        config = routeConfig;
        routeCallback = callback;
        countryZoneManager = new CountryZoneManager(context);
        domainCache.load(context, routeConfig);
        if (domainCache.hasCache()) {
            // Reported before the request so the app can start on the last run's domains; NETWORK
            // follows if the server answers.
            callback.onRouteReady(RouteCallback.Type.CACHE);
        }
        NetworkChangeReceiver.register();
        requestRoute();
    }

    /** A new country (and zone, null for the country's own) chosen for this device. */
    public void updateRoute(String countryCode, Zone zone) {
        // Recorded as USER, a type that later IP answers can't override, then that zone's domains
        // are requested; start must have run, since it creates the manager.
        getCountryZoneManager().updateZone(countryCode, zone, CountryZone.Type.USER);
        requestRoute();
    }

    @SuppressLint("CheckResult")
    public void requestRoute() {
        if (requesting || countryZoneManager == null) {
            return;
        }
        requesting = true;
        // Taken before the request: without a cache at this point, a failure must still tell the
        // app to use the DEFAULT domains.
        final boolean hadCache = domainCache.hasCache();
        JSONObject content = new JSONObject();
        try {
            content.put("countryCode", countryZoneManager.getCountryCode());
            content.put("zone", countryZoneManager.getZone().value());
        } catch (Exception ignore) {
        }
        RouteApiClient.getRouteMap(routeUrl(), content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Cleared before anything else, so a requestRoute triggered from the callback
                    // can go ahead.
                    requesting = false;
                    // A reply that isn't success, or carries no data, is treated as a failure with
                    // the server's code.
                    if (!response.success || response.data == null) {
                        onFailure(hadCache, response.code);
                        return;
                    }
                    applyAnswer(response.data);
                    routeCallback.onRouteReady(RouteCallback.Type.NETWORK);
                }, error -> {
                    requesting = false;
                    // Network and parsing errors are reported with code -1.
                    onFailure(hadCache, -1);
                });
    }

    /**
     * The answer is saved before the country check, so the cache keeps it even when
     * CountryZoneManager refuses the change. The country only moves when the server names a
     * different one, and it is recorded as IP, which is ignored while the current type is SIM or
     * USER. An unknown zone value gives null, which updateZone turns into the country's own zone.
     */
    private void applyAnswer(RouteConfigResponse.Data data) {
        domainCache.save(data);
        Zone zone = Zone.fromValue(data.zone);
        if (!TextUtils.isEmpty(data.country) && !data.country.equals(countryZoneManager.getCountryCode())) {
            countryZoneManager.updateZone(data.country, zone, CountryZone.Type.IP);
        }
    }

    private void onFailure(boolean hadCache, int code) {
        if (routeCallback == null) {
            return;
        }
        routeCallback.onRouteError(code);
        // With a cache the app has already had CACHE, so only the error is reported.
        if (!hadCache) {
            routeCallback.onRouteReady(RouteCallback.Type.DEFAULT);
        }
    }

    /**
     * The route server's URL: the configured host, or, when the settings pick a test server, the
     * domain the HTTP core uses.
     */
    private String routeUrl() {
        String host = config.routeHost;
        Context context = DordeNoHttpCore.getHttpContext();
        // Outside production, when an HTTP client provider is set, the host is the platform domain
        // that provider gives for this path.
        if (VivaSettingLoader.loadModel(context).mServerType != ServerType.Production
                && DordeNoHttpCore.getHttpClientProvider() != null) {
            host = DordeNoHttpCore.getHttpClientProvider().getRequestParams(ROUTE_MAP_PATH).getDomain().getPlatformDomain();
        }
        // One trailing slash is dropped so the join doesn't double it: host "abc/" becomes "abc",
        // and the URL "abc/api/rest/router/domain/getRouterMap".
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/" + ROUTE_MAP_PATH;
    }

    public RouteConfig getConfig() {
        return config;
    }

    public RouteCallback getRouteCallback() {
        return routeCallback;
    }

    public DomainCache getDomainCache() {
        return domainCache;
    }

    public CountryZoneManager getCountryZoneManager() {
        return countryZoneManager;
    }

    /**
     * Returns the same object as getCountryZoneManager, typed as the read-only interface.
     */
    public RouteCountryConfig getCountryConfig() {
        return countryZoneManager;
    }
}
