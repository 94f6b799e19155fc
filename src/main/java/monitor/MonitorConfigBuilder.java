/*
 * Pairs an event listener with a monitor type in an immutable MonitorConfig. Neither constructor
 * is public, so callers go through create and then build. The config forwards key-value events to
 * the listener and tags each with the type's name.
 */
package monitor;

import com.dordeno.mobile.platform.monitor.QuKVEventListener;
import com.dordeno.mobile.platform.monitor.model.MonitorType;

import java.util.HashMap;

/**
 * Builds the monitor that a platform module reports its events through.
 */
public class MonitorConfigBuilder {

    private final QuKVEventListener listener;
    private final MonitorType type;

    private MonitorConfigBuilder(QuKVEventListener listener, MonitorType type) {
        this.listener = listener;
        this.type = type;
    }

    public static MonitorConfigBuilder create(QuKVEventListener listener, MonitorType type) {
        return new MonitorConfigBuilder(listener, type);
    }

    public MonitorConfig build() {
        return new MonitorConfig(listener, type);
    }

    public static class MonitorConfig {
        public final QuKVEventListener listener;
        public final MonitorType type;

        MonitorConfig(QuKVEventListener listener, MonitorType type) {
            this.listener = listener;
            this.type = type;
        }

        /**
         * Hands the event on with the module's name, if a listener was given.
         */
        public void onEvent(String eventId, HashMap<String, String> map) {
            // With no listener the call does nothing, and the caller's map is left unchanged.
            if (listener == null) {
                return;
            }
            // Writes into the caller's own map and replaces any existing "module" entry. A null
            // map or type throws here.
            map.put("module", type.name());
            listener.onKVEvent(eventId, map);
        }
    }
}
