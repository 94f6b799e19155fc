package com.dordeno.mobile.platform.route.country;

/**
 * A country and its zone, with where they came from.
 */
public class CountryZone {

    public enum Type {
        /** the SIM card's country */
        SIM,
        /** the device locale's country */
        LOCALE,
        /** the country the backend saw the requests come from */
        IP,
        /** the backend's device check moved the device to another zone */
        GLOBE_CHECK,
        /** the user chose it */
        USER
    }

    private String countryCode;
    private Zone zone;
    private Type type;
    public String reason;

    public CountryZone() {
    }

    public CountryZone(String countryCode, Zone zone, Type type) {
        this.countryCode = countryCode;
        this.zone = zone;
        this.type = type;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
