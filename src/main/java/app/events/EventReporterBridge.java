/*
 * Registers a listener that passes each event QEventReceiver delivers, id and map unchanged, to
 * the given IESEventReport. If the reporter is null, the listener is still registered and its
 * events go nowhere.
 */
package app.events;

import com.dordeno.engine.component.enginebasic.api.IESEventReport;
import com.dordeno.engine.event.IQEventListener;
import com.dordeno.engine.event.QEventReceiver;

import java.util.HashMap;

public class EventReporterBridge {
    public static void initEventReport(IESEventReport iesEventReport) {
        QEventReceiver.init(new IQEventListener() {
            @Override
            public void onEvent(String eventId, HashMap<String, String> map) {
                if (iesEventReport != null) {
                    iesEventReport.onEventReport(eventId, map);
                }
            }
        });
    }
}
