// Stand-in for the native video engine's jallarix.engine.base.pcm.QPCMExtractor (the engine library is not available here): reports that audio decoding is not supported
package jallarix.engine.base.pcm;

import jallarix.engine.QEngine;
import jallarix.engine.base.StandInStore;

/** Audio is not decoded here: a started extraction ends at once with "not supported". */
public class QPCMExtractor {
    private QPCMEParam param;

    public int create(QEngine engine, QPCMEParam param) {
        if (engine == null || param == null) {
            return StandInStore.ERR_INVALID_PARAM;
        }
        this.param = param;
        return 0;
    }

    public int start() {
        if (param == null) {
            return StandInStore.ERR_INVALID_STATE;
        }
        QPCMEListener listener = param.listener;
        if (listener != null) {
            new Thread(() -> {
                QPCMECallbackData data = new QPCMECallbackData();
                data.status = 4;
                data.errCode = StandInStore.ERR_NOT_SUPPORTED;
                data.totalDuration = param.len;
                listener.onCallback(data);
            }, "QPCMExtractor").start();
        }
        return 0;
    }

    public int stop() {
        param = null;
        return 0;
    }
}
