// Stand-in for the native video engine's jallarix.engine.base.QSessionStream (the engine library is not available here): keeps the stream settings; nothing is decoded
package jallarix.engine.base;

public class QSessionStream {
    private QSessionStreamOpenParam param;

    public int open(int sourceType, QSession session, QSessionStreamOpenParam param) {
        if (session == null || param == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.param = param;
        return 0;
    }

    public int close() {
        param = null;
        return 0;
    }
}
