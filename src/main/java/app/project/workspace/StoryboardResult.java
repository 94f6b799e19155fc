/*
 * Carries the outcome of a storyboard operation: a client-side error code, an engine error code,
 * the resulting storyboard and two flags. Success requires both codes to be zero.
 */
package app.project.workspace;

import jallarix.engine.storyboard.QStoryboard;

public class StoryboardResult {
    public static final int NO_ERROR = 0;
    public static int ERROR_INIT = 100;
    /**
     * These codes are computed from ERROR_INIT when the class loads, giving 101 to 104;
     * reassigning ERROR_INIT later does not change them.
     */
    public static int ERROR_PREPARE = ERROR_INIT + 1;
    public static int ERROR_EXPORT = ERROR_INIT + 2;
    public static int ERROR_CLIENT_INVALID = ERROR_INIT + 3;
    public static int ERROR_CANCELLED = ERROR_INIT + 4;

    public int clientErrorCode = 0;
    public int engineErrorCode = 0;
    public QStoryboard storyboard;
    public boolean templateMissing = false;
    public boolean valid = false;

    /**
     * Only ERROR_CLIENT_INVALID (103) counts; other client codes, such as cancellation, return
     * false.
     */
    public boolean isClientError() {
        return clientErrorCode == ERROR_CLIENT_INVALID;
    }

    public boolean isSuccess() {
        return (clientErrorCode == NO_ERROR && engineErrorCode == NO_ERROR);
    }

    @Override
    public String toString() {
        return "QEStoryBoardResult{" +
                "clientErrorCode=" + clientErrorCode +
                ", engineErrorCode=" + engineErrorCode +
                ", qStoryBoard=" + storyboard +
                ", templateMissing=" + templateMissing +
                '}';
    }
}
