/*
 * Callback that receives an event id with its string parameter map.
 */
package com.dordeno.mobile.component.oss.listener;

import java.util.HashMap;

public interface EventCallback {
    void onEvent(String eventId, HashMap<String, String> params);
}
