package com.dordeno.mobile.platform.monitor;

import java.util.HashMap;

/**
 * Receives the platform's key/value events (the app forwards them to its behaviour log).
 */
public interface QuKVEventListener {
    void onKVEvent(String eventId, HashMap<String, String> map);
}
