package com.dordeno.mobile.platform.route;

import java.util.HashMap;

/**
 * The app's side of routing: when domains are ready, routing errors, and routing's events.
 */
public interface RouteCallback {

    enum Type {
        /** the domains of the last run, from the cache */
        CACHE,
        /** fresh domains from the route server */
        NETWORK,
        /** no cache and no answer: the built-in domains of RouteConfig */
        DEFAULT
    }

    void onRouteReady(Type type);

    void onRouteError(int errorCode);

    void onEvent(String eventName, HashMap<String, String> eventMap);
}
