// Stand-in for the engine's event listener (com.dordeno.engine.event.IQEventListener; the engine is not
// available here).
package com.dordeno.engine.event;

import java.util.HashMap;

public interface IQEventListener {
    void onEvent(String eventId, HashMap<String, String> params);
}
