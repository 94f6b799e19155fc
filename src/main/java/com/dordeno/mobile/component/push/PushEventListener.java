/*
 * Callback used to report an event id with a raw map.
 */
package com.dordeno.mobile.component.push;

import java.util.HashMap;

public interface PushEventListener {
    /**
     * 上报事件
     */
    void onEventReport(String eventId, HashMap params);

}
