// Stand-in for the engine SDK's event report hook (com.dordeno.engine.component.enginebasic.api.IESEventReport;
// the SDK is not available here): the app hands it in to receive the engine's events.
package com.dordeno.engine.component.enginebasic.api;

import java.util.HashMap;

public interface IESEventReport {
    void onEventReport(String eventId, HashMap<String, String> params);
}
