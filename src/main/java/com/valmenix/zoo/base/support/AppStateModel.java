/*
 * Answers app-wide state questions through a lazily created singleton and static helpers. Country
 * and zone come from RouteManagerApi, and new-user status from the package's first install time.
 * Privacy consent comes from DeviceLoginManager, and two fixed sets of country codes answer
 * European membership checks. getInstance uses double-checked locking over a volatile field, so at
 * most one instance is built.
 */
package com.valmenix.zoo.base.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dordeno.mobile.platform.device.DeviceLoginManager;
import com.jallarix.support.ktx.AppUtilsKt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import route.RouteManagerApi;

/**
 * The app's state as the screens and the start read it: the user's country and zone (from the
 * route centre), whether the user is new (installed within the last day) and whether the user
 * agreed to the privacy policy.
 */
public class AppStateModel {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long NEW_USER_PERIOD_MS = 24 * 60 * 60 * 1000L;

    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    private static final Set<String> EUROPE_NO_UNION_COUNTRIES = new HashSet<>(Arrays.asList(
            "AL", "AD", "BA", "BY", "CH", "FO", "GB", "GI", "IS", "LI", "MC", "MD", "ME", "MK",
            "NO", "RS", "RU", "SM", "UA", "VA", "XK"));

    private static volatile AppStateModel instance;

    public static AppStateModel getInstance() {
        if (instance == null) {
            synchronized (AppStateModel.class) {
                if (instance == null) {
                    instance = new AppStateModel();
                }
            }
        }
        return instance;
    }

    public String getCountryCode() {
        // The country code is the route manager's zone code, while getZoneCode below reads the
        // current zone from a separate call.
        return RouteManagerApi.getZoneCode();
    }

    public String getZoneCode() {
        return String.valueOf(RouteManagerApi.getCurrentZone());
    }

    public static boolean isNewUser() {
        Context context = AppUtilsKt.getApplication();
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Example: an install 3 hours ago gives 10,800,000 ms, below 86,400,000, so the user
            // is new. A clock set before the install time gives a negative difference, which also
            // counts as new.
            return System.currentTimeMillis() - installed < NEW_USER_PERIOD_MS;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the user is treated as new.
            return true;
        }
    }

    public static boolean hasAgreePrivacy() {
        return DeviceLoginManager.getInstance().isPrivacyAgreed();
    }

    public static boolean isEUnionCountry(String countryCode) {
        // Null never matches; upper-casing lets "de" match "DE".
        return countryCode != null && EU_COUNTRIES.contains(countryCode.toUpperCase());
    }

    public static boolean isEuropeNoUnionCountry(String countryCode) {
        // Same rule as isEUnionCountry, checked against the European countries outside the union.
        return countryCode != null && EUROPE_NO_UNION_COUNTRIES.contains(countryCode.toUpperCase());
    }
}
