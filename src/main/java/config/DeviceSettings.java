package config;

import com.dordeno.mobile.platform.device.DeviceLoginCallback;

/**
 * What device login is started with.
 */
public class DeviceSettings {
    /** the user agreed to the privacy policy */
    public boolean privacyAgreed;
    /** device ids (android id, ad id, OAID) may be sent */
    public boolean collectPrivacy;
    /** the route zone the device logs in to (e.g. "us", "asia1") */
    public String zoneCode;
    /** the SIM's country, if any */
    public String countryCode;
    public DeviceLoginCallback deviceListener;
}
