package com.dordeno.mobile.platform.route.country;

/**
 * The backend's service zones, by their route value.
 */
public enum Zone {
    ZONE_BIG_CHINA("hz"),
    ZONE_EAST_ASIA("asia1"),
    ZONE_AMERICAN("us"),
    ZONE_MIDDLE_EAST("meast");

    private final String value;

    Zone(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The zone of a route value; null for an unknown one. */
    public static Zone fromValue(String value) {
        for (Zone zone : values()) {
            if (zone.value.equals(value)) {
                return zone;
            }
        }
        return null;
    }
}
