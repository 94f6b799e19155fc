/*
 * Builds string maps that describe routing-country events and sends them through the RouteCallback
 * held by RouteManager. Every method fetches that callback first and returns without doing
 * anything when none is set. Some methods write empty or missing values as the text "null", while
 * others store the raw value, which can be null. Only reportCountryRepair, reportActiveCountry and
 * reportNoCache catch exceptions raised while building or sending; the others let them propagate
 * to the caller.
 */
package app.route.report;

import android.text.TextUtils;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.route.RouteCallback;
import com.dordeno.mobile.platform.route.RouteManager;
import com.dordeno.mobile.platform.route.country.CountryZone;
import com.dordeno.mobile.platform.route.country.RouteCountryConfig;

import java.util.HashMap;
import java.util.Locale;

import app.device2.SimCountryProvider;

import org.json.JSONObject;

public class RouteReport {

    public static void reportIllegalCountry(String country) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // A null or empty country becomes the text "null", so this map value is never null.
        hashMap.put("routeCountry", TextUtils.isEmpty(country) ? "null" : country);
        routeCallback.onEvent("Dev_Route_Country_Illegal", hashMap);
    }

    public static void reportCountryRepair(CountryZone origin, CountryZone repair) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            // If any getter or zone lookup throws, for instance on a null argument, the exception
            // is caught and printed, and no event is sent.
            hashMap.put("country", TextUtils.isEmpty(repair.getCountryCode()) ? "null" : repair.getCountryCode());
            hashMap.put("zone", TextUtils.isEmpty(repair.getZone().value()) ? "null" : repair.getZone().value());
            hashMap.put("originCountry", TextUtils.isEmpty(origin.getCountryCode()) ? "null" : origin.getCountryCode());
            hashMap.put("originZone", TextUtils.isEmpty(origin.getZone().value()) ? "null" : origin.getZone().value());

            routeCallback.onEvent("Dev_Route_Country_Repair", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportCountryZoneInit(com.dordeno.mobile.platform.route.country.CountryZone init) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // Values are put in unchecked, so a null country or reason is stored as null, while a null
        // type or zone throws before onEvent.
        hashMap.put("country", init.getCountryCode());
        hashMap.put("type", init.getType().name());
        hashMap.put("zone", init.getZone().value());
        hashMap.put("reason", init.reason);
        routeCallback.onEvent("Dev_Route_Country_Zone_Init", hashMap);
    }

    public static void reportCountryZoneSwitch(com.dordeno.mobile.platform.route.country.CountryZone origin,
                                               com.dordeno.mobile.platform.route.country.CountryZone now) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("country", now.getCountryCode());
        hashMap.put("type", now.getType().name());
        hashMap.put("zone", now.getZone().value());

        // The flag is true when the two codes match, and "yes" is then stored; origin "US" with
        // now "BR" gives "US&&BR". An empty origin code always counts as not matching.
        boolean countrySwitch = !TextUtils.isEmpty(origin.getCountryCode()) && origin.getCountryCode().equals(now.getCountryCode());
        hashMap.put("countrySwitch", countrySwitch ? "yes" : origin.getCountryCode() + "&&" + now.getCountryCode());

        boolean typeSwitch = origin.getType() == now.getType();
        hashMap.put("typeSwitch", typeSwitch ? "yes" : origin.getType().name() + "&&" + now.getType().name());

        // Zones are compared with equals; when they differ, the zone objects are joined through
        // their toString, not through value().
        boolean zoneSwitch = origin.getZone().equals(now.getZone());
        hashMap.put("zoneSwitch", zoneSwitch ? "yes" : origin.getZone() + "&&" + now.getZone());

        // Sent under the same event name as reportCountryZoneInit; the countrySwitch, typeSwitch
        // and zoneSwitch keys appear only in this one.
        routeCallback.onEvent("Dev_Route_Country_Zone_Init", hashMap);
    }

    public static void reportActiveCountry() {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        try {
            HashMap<String, String> hashMap = new HashMap<>();

            // Reads the SIM country using the context from DordeNoHttpCore; an empty result sets
            // haveSim to "no".
            String simCountry = SimCountryProvider.getSimCountryIso(DordeNoHttpCore.getHttpContext());
            hashMap.put("haveSim", TextUtils.isEmpty(simCountry) ? "no" : "yes");
            hashMap.put("simCountry", TextUtils.isEmpty(simCountry) ? "null" : simCountry);

            // The default locale's country, for example "DE" for de_DE; a locale without a country
            // gives an empty string, which is stored as "null".
            String localeCountry = Locale.getDefault().getCountry();
            hashMap.put("localeCountry", TextUtils.isEmpty(localeCountry) ? "null" : localeCountry);

            // Only the type gets a null check here; a null config makes the whole call end in the
            // catch.
            RouteCountryConfig zone = RouteManager.getInstance().getCountryConfig();
            String country = zone.getCountryCode();
            CountryZone.Type type = zone.getType();
            hashMap.put("routeCountry", TextUtils.isEmpty(country) ? "null" : country);
            hashMap.put("routeCountryType", type == null ? "null" : type.toString());

            routeCallback.onEvent("User_Active_Country", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportRouteError(Throwable throwable,
                                        String url,
                                        JSONObject jo_result) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // Joins the class and the message, for example "class java.io.IOException-timeout".
        hashMap.put("throwable", throwable.getClass() + "-" + throwable.getMessage());
        hashMap.put("url", url);
        // jo_result may be null, and content is then stored as null.
        String content = jo_result == null ? null : jo_result.toString();
        hashMap.put("content", content);
        routeCallback.onEvent("Dev_Route_Error", hashMap);
    }

    public static void reportNoCache() {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            // The event carries an empty map.
            routeCallback.onEvent("Dev_Route_Network_Receiver_No_Cache", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGsonError(Throwable e, String url) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("throwable", e.getClass() + "-" + e.getMessage());
        // The URL is stored under the key "cache".
        hashMap.put("cache", url);
        routeCallback.onEvent("Dev_Route_Gson_Error", hashMap);
    }

    public static void reportFirebaseResult(RouteCountryConfig country,
                                            String fullUrl,
                                            boolean success,
                                            String detail) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // String concatenation turns the boolean into "true" or "false".
        hashMap.put("success", success + "");
        hashMap.put("country", country.getCountryCode());
        hashMap.put("type", country.getType().name());
        hashMap.put("zone", country.getZone().value());
        hashMap.put("fullUrl", fullUrl);
        hashMap.put("detail", detail);
        routeCallback.onEvent("Dev_Route_Firebase_Result", hashMap);
    }

    public static void reportFirebaseConfigResult(String blocked, String backupDomain) {
        RouteCallback routeCallback = RouteManager.getInstance().getRouteCallback();
        if (routeCallback == null) {
            return;
        }
        // Country, type and zone come from RouteManager's current config, not from the arguments.
        RouteCountryConfig config = RouteManager.getInstance().getCountryConfig();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("blocked", blocked);
        hashMap.put("backupDomain", backupDomain);
        hashMap.put("country", config.getCountryCode());
        hashMap.put("type", config.getType().name());
        hashMap.put("zone", config.getZone().value());
        routeCallback.onEvent("Dev_Route_Firebase_Config_Result", hashMap);
    }
}
