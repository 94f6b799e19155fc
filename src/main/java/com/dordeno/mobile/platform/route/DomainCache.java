/*
 * Keeps the route server's last Data in memory and in SharedPreferences as Gson JSON, so a later
 * start can serve domains before the network answers. load must run first: until it sets prefs,
 * save only updates memory. Lookups copy the volatile field once, so a concurrent save can't swap
 * it midway, and fall back to RouteConfig's zoneUrls when the answer lacks the zone or its params.
 */
package com.dordeno.mobile.platform.route;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordeno.mobile.platform.route.api.model.RouteConfigResponse;
import com.dordeno.mobile.platform.route.country.Zone;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The route server's last answer, kept across starts; zones it didn't name keep the built-in
 * domains of RouteConfig.
 */
public class DomainCache {
    private static final String PREFS = "route_domain_cache";

    private SharedPreferences prefs;
    private RouteConfig config;
    private volatile RouteConfigResponse.Data data;

    void load(Context context, RouteConfig config) {
        this.config = config;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing or empty entry leaves data null, so hasCache is false and getParams serves the
        // built-in domains.
        String json = prefs.getString("data", null);
        if (!TextUtils.isEmpty(json)) {
            data = new Gson().fromJson(json, RouteConfigResponse.Data.class);
        }
    }

    void save(RouteConfigResponse.Data newData) {
        data = newData;
        if (prefs != null) {
            prefs.edit().putString("data", new Gson().toJson(newData)).apply();
        }
    }

    public boolean hasCache() {
        return data != null && data.zones != null && !data.zones.isEmpty();
    }

    private RouteConfigResponse.ZoneRoute route(Zone zone) {
        RouteConfigResponse.Data d = data;
        if (zone == null || d == null || d.zones == null) {
            return null;
        }
        return d.zones.get(zone.value());
    }

    /** The zone's domains by key ("medi", "ub"). */
    public HashMap<String, String> getParams(Zone zone) {
        RouteConfigResponse.ZoneRoute route = route(zone);
        if (route != null && route.params != null) {
            return route.params;
        }
        // Fallback to the built-in zoneUrls; null when load never ran, the zone is null or the
        // config has no entry for it.
        return config == null || zone == null ? null : config.zoneUrls.get(zone);
    }

    public HashMap<String, String> getHeaders(Zone zone) {
        RouteConfigResponse.ZoneRoute route = route(zone);
        return route != null && route.headers != null ? route.headers : new HashMap<>();
    }
}
