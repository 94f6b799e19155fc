/*
 * Sets up region routing. A static table maps each zone to per-domain base URLs, and
 * initRouteCenter packs that table plus primary and backup route hosts into a RouteConfig, then
 * starts RouteManagerApi with a callback. The callback forwards the ready signal to the caller's
 * ProxyListener, hands error codes to RouteCallbackHelper and sends named events to
 * UserBehaviorLog. Later zone URL lookups go through RouteManagerApi rather than the static table.
 */
package com.valmenix.module_device;

import android.util.Log;

import com.dordeno.mobile.platform.route.RouteCallback;
import com.dordeno.mobile.platform.route.RouteConfig;
import com.dordeno.mobile.platform.route.country.Zone;
import com.dordeno.jallarix.common.UserBehaviorLog;

import route.RouteManagerApi;
import route.RouteCallbackHelper;

import java.util.HashMap;

public class RouteConfigProxy {

    /**
     * Key for the media API base URL, both inside each zone's map and in the JSON below.
     */
    public static final String DOMAIN_MEDI = "medi";

    /**
     * A sample route response: code 200, current zone hz in country CN, and a zones list. In that
     * list hz and us each map the medi and t domains to URLs, while asia1 and meast have empty
     * domain lists.
     */
    public static final String ROUTE_CONFIG_JSON = "{\n" +
            "  \"code\": 200,\n" +
            "  \"data\": {\n" +
            "    \"country\": \"CN\",\n" +
            "    \"groupId\": 1,\n" +
            "    \"zone\": \"hz\",\n" +
            "    \"zones\": [\n" +
            "      {\n" +
            "        \"domainList\": [\n" +
            "          {\n" +
            "            \"domain\": \"medi\",\n" +
            "            \"url\": \"https://api-fx-us.media-service.example\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"domain\": \"t\",\n" +
            "            \"url\": \"https://api-fx-us.media-service.example/api/rest/t\"\n" +
            "          }\n" +
            "        ],\n" +
            "        \"zone\": \"hz\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"domainList\": [],\n" +
            "        \"zone\": \"asia1\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"domainList\": [\n" +
            "          {\n" +
            "            \"domain\": \"medi\",\n" +
            "            \"url\": \"https://api-fx-us.media-service.example\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"domain\": \"t\",\n" +
            "            \"url\": \"https://api-fx-us.media-service.example/api/rest/t\"\n" +
            "          }\n" +
            "        ],\n" +
            "        \"zone\": \"us\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"domainList\": [],\n" +
            "        \"zone\": \"meast\"\n" +
            "      }\n" +
            "    ]\n" +
            "  },\n" +
            "  \"message\": \"successful\",\n" +
            "  \"success\": true\n" +
            "}";

    /**
     * Zone to domain-to-URL map, filled once in the static block. Each of the four zones gets a
     * medi entry and a ub entry, and BIG_CHINA and EAST_ASIA hold identical URLs. The map is
     * public and mutable, so edits made before initRouteCenter change what is handed over.
     */
    public static final HashMap<Zone, HashMap<String, String>> zoneUrls = new HashMap<>();

    static {
        HashMap<String, String> bigChinaInfo = new HashMap<>();
        bigChinaInfo.put(DOMAIN_MEDI, "https://api-sgp.app-backend.example");
        bigChinaInfo.put("ub", "https://ub-sgp.app-backend.example");
        zoneUrls.put(Zone.ZONE_BIG_CHINA, bigChinaInfo);

        HashMap<String, String> eastAsiaInfo = new HashMap<>();
        eastAsiaInfo.put(DOMAIN_MEDI, "https://api-sgp.app-backend.example");
        eastAsiaInfo.put("ub", "https://ub-sgp.app-backend.example");
        zoneUrls.put(Zone.ZONE_EAST_ASIA, eastAsiaInfo);

        HashMap<String, String> americanInfo = new HashMap<>();
        americanInfo.put(DOMAIN_MEDI, "https://api-use.app-backend.example");
        americanInfo.put("ub", "https://ub-use.app-backend.example");
        zoneUrls.put(Zone.ZONE_AMERICAN, americanInfo);

        HashMap<String, String> meastInfo = new HashMap<>();
        meastInfo.put(DOMAIN_MEDI, "https://api-fra.app-backend.example");
        meastInfo.put("ub", "https://ub-fra.app-backend.example");
        zoneUrls.put(Zone.ZONE_MIDDLE_EAST, meastInfo);
    }

    /**
     * proxyListener may be null, in which case ready notifications are dropped.
     */
    public static void initRouteCenter(final RouteConfigProxy.ProxyListener proxyListener) {
        RouteConfig config = new RouteConfig();
        // Assigns the shared static map itself, not a copy.
        config.zoneUrls = zoneUrls;
        // Check, domain and route lookups all use the same primary host and the same backup host.
        config.checkHost = "https://rt-sgp.app-backend.example";
        config.checkBackupHost = "https://rt.route-backup.example";
        config.domainHost = "https://rt-sgp.app-backend.example";
        config.domainBackupHost = "https://rt.route-backup.example";
        config.routeHost = "https://rt-sgp.app-backend.example";
        config.routeBackupHost = "https://rt.route-backup.example";
        Log.d("RouteConfigProxy", "DordeNoRouteCenter.init");
        RouteManagerApi.startRouting(config, new RouteCallback() {
            @Override
            public void onRouteReady(Type type) {
                // Only the ready path reaches proxyListener; errors and events never do.
                if (proxyListener != null) {
                    proxyListener.onRouteStatus(type);
                }
            }

            @Override
            public void onRouteError(int errorCode) {
                // Passes this callback and the error code to RouteCallbackHelper instead of the
                // proxy listener.
                RouteCallbackHelper.notifyCallback(this, errorCode);
            }

            @Override
            public void onEvent(String eventName, HashMap<String, String> eventMap) {
                UserBehaviorLog.onKVEvent(eventName, eventMap);
            }
        });
    }

    /**
     * Reads the URLs through RouteManagerApi for the zone it currently reports, not straight from
     * zoneUrls.
     */
    public static HashMap<String, String> getCurrentZoneUrls() {
        return getZoneUrls(RouteManagerApi.getCurrentZone());
    }

    /**
     * Looks up through RouteManagerApi.getZoneParams; the static zoneUrls map is not read here.
     */
    public static HashMap<String, String> getZoneUrls(Zone zone) {
        return RouteManagerApi.getZoneParams(zone);
    }

    /**
     * Receives the RouteCallback.Type reported by onRouteReady.
     */
    public interface ProxyListener {
        void onRouteStatus(RouteCallback.Type type);
    }
}
