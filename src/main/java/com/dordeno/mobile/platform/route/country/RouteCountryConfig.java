package com.dordeno.mobile.platform.route.country;

/**
 * The country and zone that routing currently uses.
 */
public interface RouteCountryConfig {
    String getCountryCode();

    Zone getZone();

    CountryZone.Type getType();
}
