package com.valmenix.zoo.base.support;

import com.dordeno.mobile.platform.route.country.CountryZoneManager;

import java.util.Set;

/**
 * The countries each backend zone serves, as routing places them: asia1 (east Asia) and meast
 * (the Middle East and Europe).
 */
public final class CountryCodeConstants {

    public static final Set<String> ASIA1COUNTRYS = CountryZoneManager.EAST_ASIA;
    public static final Set<String> MEASTCOUNTRYS = CountryZoneManager.MIDDLE_EAST_EUROPE;

    private CountryCodeConstants() {
    }
}
