// Stand-in for the native video engine's jallarix.engine.base.QSessionState (the engine library is not available here): the state that a session reports to its listener
package jallarix.engine.base;

public class QSessionState {
    public static final int STATUS_TYPE_NONE = 0;
    public static final int STATUS_TYPE_READY = 1;
    public static final int STATUS_TYPE_RUNNING = 2;
    public static final int STATUS_TYPE_PAUSED = 3;
    public static final int STATUS_TYPE_STOPPED = 4;
    private final int status;
    private final int errorCode;
    private final int currentTime;
    private final int duration;

    public QSessionState(int status, int errorCode, int currentTime, int duration) {
        this.status = status;
        this.errorCode = errorCode;
        this.currentTime = currentTime;
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public int getDuration() {
        return duration;
    }
}
