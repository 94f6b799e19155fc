/*
 * Static wrapper over the RouteManager singleton. It updates or reads the country zone, reads the
 * headers and params cached for a zone, starts routing, asks for route updates, and reports the
 * active country on init. isDomainCached asks the HTTP core cache instead of the route manager.
 */
package route;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.route.RouteCallback;
import com.dordeno.mobile.platform.route.RouteConfig;
import com.dordeno.mobile.platform.route.RouteManager;
import com.dordeno.mobile.platform.route.country.CountryZone;
import com.dordeno.mobile.platform.route.country.Zone;

import app.route.report.RouteReport;

import java.util.HashMap;

public class RouteManagerApi {

    public static final String TAG = "a";

    public static void checkGlobeZone(String newZone, Zone zone) {
        // Both zone updates pass the same arguments and differ only in the CountryZone type:
        // GLOBE_CHECK here and USER in refreshUserZone.
        RouteManager.getInstance().getCountryZoneManager().updateZone(newZone, zone, CountryZone.Type.GLOBE_CHECK);
    }

    public static void refreshUserZone(String newZone, Zone zone) {
        RouteManager.getInstance().getCountryZoneManager().updateZone(newZone, zone, CountryZone.Type.USER);
    }

    public static String getZoneCode() {
        return RouteManager.getInstance().getCountryZoneManager().getCountryCode();
    }

    public static HashMap<String, String> getZoneHeaders(Zone routeZone) {
        return RouteManager.getInstance().getDomainCache().getHeaders(routeZone);
    }

    public static HashMap<String, String> getZoneParams(Zone routeZone) {
        return RouteManager.getInstance().getDomainCache().getParams(routeZone);
    }

    public static Zone getCurrentZone() {
        return RouteManager.getInstance().getCountryZoneManager().getZone();
    }

    public static boolean isDomainCached() {
        // True when the HTTP core cache reports info stored under the domain route path.
        return DordeNoHttpCore.getDordeNoHttpCache().hasInfo("api/rest/router/domain/get");
    }

    /**
     * 开始获取路由
     *
     * @param routeConfig 路由配置
     * @param routeCallback 回调接口
     */
    public static void startRouting(RouteConfig routeConfig, RouteCallback routeCallback) {
        RouteManager.getInstance().start(routeConfig, routeCallback);
    }

    /**
     * 根据国家编码更新路由
     *
     * @param zoneCode  要获取的国家编码
     */
    public static void updateRoute(String zoneCode) {
        // Same as updateRouteZone with a null zone.
        RouteManager.getInstance().updateRoute(zoneCode, null);
    }

    /**
     * 根据国家更新路由
     *
     * @param zoneCode  要更新的国家编码
     * @param routeZone 要更新的国家
     */
    public static void updateRouteZone(String zoneCode, Zone routeZone) {
        RouteManager.getInstance().updateRoute(zoneCode, routeZone);
    }

    /**
     * init only reports the active country; routing begins in startRouting.
     */
    public static void init() {
        RouteReport.reportActiveCountry();
    }
}
