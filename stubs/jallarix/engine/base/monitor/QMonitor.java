// Stand-in for the native video engine's jallarix.engine.base.monitor.QMonitor (the engine library is not available here): keeps the monitor settings
package jallarix.engine.base.monitor;

import java.util.HashMap;
import java.util.Map;

public class QMonitor {
    private static QMonitor instance;
    private final Map<Integer, Object> props = new HashMap<>();

    public static synchronized QMonitor createInstance() {
        if (instance == null) {
            instance = new QMonitor();
        }
        return instance;
    }

    public int setProp(int id, Object value) {
        props.put(id, value);
        return 0;
    }

    public int setProp(int id, int value) {
        return setProp(id, (Object) value);
    }

    public int setProp(int id, long value) {
        return setProp(id, (Object) value);
    }
}
