package com.dordeno.mobile.platform.route;

import com.dordeno.mobile.platform.route.country.Zone;

import java.util.HashMap;

/**
 * Where routing asks for domains, and the domains each zone has until it has asked.
 */
public class RouteConfig {
    /** per zone, its domains by key ("medi", "ub") */
    public HashMap<Zone, HashMap<String, String>> zoneUrls = new HashMap<>();
    /** the route server, and its backup */
    public String routeHost;
    public String routeBackupHost;
    /** the default-route server (api/rest/router/domain/get), and its backup */
    public String domainHost;
    public String domainBackupHost;
    /** the route server of the backend's device check, and its backup */
    public String checkHost;
    public String checkBackupHost;
    /** route requests wait for the app to be in the foreground */
    public boolean proxyEnabled;

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }
}
