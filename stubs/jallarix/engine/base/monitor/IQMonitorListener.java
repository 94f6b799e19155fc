// Stand-in for the native video engine's jallarix.engine.base.monitor.IQMonitorListener (the engine library is not available here): plain Java, called members only
package jallarix.engine.base.monitor;

public interface IQMonitorListener {
    void traceLog(String log);

    void printLog(String log);
}
