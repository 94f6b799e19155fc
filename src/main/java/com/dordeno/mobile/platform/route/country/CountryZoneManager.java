/*
 * Holds one mutable CountryZone and writes it to SharedPreferences on every change. The
 * constructor restores a complete saved entry; otherwise it picks a country (SIM, then locale,
 * then US), derives the zone from the fixed country sets, saves it and reports the first choice.
 * updateZone applies later changes under a lock and reports each switch with a copy of the state
 * from before it.
 */
package com.dordeno.mobile.platform.route.country;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.device2.SimCountryProvider;
import app.route.report.RouteReport;

/**
 * Which country and zone routing uses: first the SIM's country, else the locale's, else US; later
 * changed by the backend (IP, GLOBE_CHECK) or the user (USER), and kept across starts.
 */
public class CountryZoneManager implements RouteCountryConfig {

    private static final String PREFS = "route_country_zone";
    /**
     * zoneOf checks the sets in order, and codes must be upper case to match, which is why the
     * constructor upper-cases SIM and locale codes.
     */
    private static final Set<String> CHINA = new HashSet<>(Arrays.asList("CN"));
    public static final Set<String> EAST_ASIA = new HashSet<>(Arrays.asList(
            "HK", "MO", "TW", "JP", "KR", "SG", "MY", "TH", "VN", "ID", "PH", "IN", "AU", "NZ",
            "BD", "PK", "LK", "MM", "KH", "LA", "NP", "MN"));
    public static final Set<String> MIDDLE_EAST_EUROPE = new HashSet<>(Arrays.asList(
            "AE", "SA", "QA", "KW", "BH", "OM", "IQ", "IR", "IL", "JO", "LB", "SY", "YE", "EG", "TR",
            "GB", "DE", "FR", "IT", "ES", "PT", "NL", "BE", "LU", "IE", "AT", "CH", "SE", "NO", "DK",
            "FI", "IS", "PL", "CZ", "SK", "HU", "RO", "BG", "GR", "HR", "SI", "RS", "UA", "RU", "BY",
            "LT", "LV", "EE", "MA", "DZ", "TN", "NG", "ZA", "KE"));

    private final SharedPreferences prefs;
    private final CountryZone zone;

    public CountryZoneManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String country = prefs.getString("country", null);
        String zoneValue = prefs.getString("zone", null);
        String type = prefs.getString("type", null);
        // Restored only when all three keys are present and the zone value is known; otherwise the
        // country is worked out again. CountryZone.Type.valueOf throws IllegalArgumentException
        // for a stored name that isn't a Type.
        if (!TextUtils.isEmpty(country) && Zone.fromValue(zoneValue) != null && type != null) {
            zone = new CountryZone(country, Zone.fromValue(zoneValue), CountryZone.Type.valueOf(type));
            return;
        }
        String sim = SimCountryProvider.getSimCountryIso(context);
        String locale = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(sim)) {
            // Locale.US keeps the upper-casing independent of the device language, for instance of
            // the Turkish dotted i.
            zone = new CountryZone(sim.toUpperCase(Locale.US), null, CountryZone.Type.SIM);
            zone.reason = "SIM";
        } else if (!TextUtils.isEmpty(locale)) {
            zone = new CountryZone(locale.toUpperCase(Locale.US), null, CountryZone.Type.LOCALE);
            zone.reason = "LOCALE";
        } else {
            // With neither a SIM nor a locale country, US is used, typed LOCALE with reason OTHER.
            zone = new CountryZone("US", null, CountryZone.Type.LOCALE);
            zone.reason = "OTHER";
        }
        // For example SIM "jp" becomes "JP", which is in EAST_ASIA, so the zone is asia1.
        zone.setZone(zoneOf(zone.getCountryCode()));
        save();
        RouteReport.reportCountryZoneInit(zone);
    }

    /** The zone that serves a country. */
    public static Zone zoneOf(String countryCode) {
        // A code in no set, including null or lower case, falls through to the American zone: "BR"
        // gives ZONE_AMERICAN, "TR" gives ZONE_MIDDLE_EAST.
        if (CHINA.contains(countryCode)) {
            return Zone.ZONE_BIG_CHINA;
        } else if (EAST_ASIA.contains(countryCode)) {
            return Zone.ZONE_EAST_ASIA;
        } else if (MIDDLE_EAST_EUROPE.contains(countryCode)) {
            return Zone.ZONE_MIDDLE_EAST;
        }
        return Zone.ZONE_AMERICAN;
    }

    /**
     * A new country and zone. The backend's IP guess doesn't override a SIM or the user's choice;
     * a null zone is the country's own.
     */
    public synchronized void updateZone(String countryCode, Zone newZone, CountryZone.Type type) {
        if (type == CountryZone.Type.IP && (zone.getType() == CountryZone.Type.SIM || zone.getType() == CountryZone.Type.USER)) {
            return;
        }
        // A copy of the old state is taken before any change, so the switch report can show both
        // sides.
        CountryZone origin = new CountryZone(zone.getCountryCode(), zone.getZone(), zone.getType());
        // An empty country keeps the current one; the zone is then worked out for whichever
        // country stands.
        if (!TextUtils.isEmpty(countryCode)) {
            zone.setCountryCode(countryCode);
        }
        // For example updateZone("DE", null, USER) gives country DE with zone meast; a non-null
        // zone is kept even if it doesn't match the country.
        zone.setZone(newZone != null ? newZone : zoneOf(zone.getCountryCode()));
        zone.setType(type);
        save();
        RouteReport.reportCountryZoneSwitch(origin, zone);
    }

    /**
     * Stores the zone's value(), the form Zone.fromValue reads back in the constructor.
     */
    private void save() {
        prefs.edit().putString("country", zone.getCountryCode())
                .putString("zone", zone.getZone().value())
                .putString("type", zone.getType().name())
                .apply();
    }

    @Override
    public String getCountryCode() {
        return zone.getCountryCode();
    }

    @Override
    public Zone getZone() {
        return zone.getZone();
    }

    @Override
    public CountryZone.Type getType() {
        return zone.getType();
    }
}
