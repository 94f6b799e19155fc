/*
 * Builds a map from every ISO country code the JDK lists to a Country carrying its English display
 * name, and answers zone lookups through CountryZoneManager.
 */
package com.valmenix.zoo.base.support.bean;

import com.dordeno.mobile.platform.route.country.CountryZoneManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * The table of countries (ISO 3166 codes) and the zone that serves each.
 */
public class HelloWorld {

    private final HashMap<String, Country> countries = new HashMap<>();

    public HelloWorld() {
        for (String code : Locale.getISOCountries()) {
            // An empty language makes getDisplayCountry return the country name alone, in US
            // English.
            countries.put(code, new Country(code, new Locale("", code).getDisplayCountry(Locale.US), null));
        }
    }

    public HashMap<String, Country> getHashMap() {
        return countries;
    }

    public String getZoneByCountryName(String countryCode) {
        return CountryZoneManager.zoneOf(countryCode).value();
    }
}
