// Stand-in for the native video engine's jallarix.engine.base.QAlgoUtils (the engine library is not available here): algorithms answer "not supported"
package jallarix.engine.base;

import jallarix.engine.QEngine;

/** The engine's algorithms do not run here: Create answers "not supported". */
public class QAlgoUtils {
    public int Create(QEngine engine, QAlgoUtilsInitParam param, IQSessionStateListener listener) {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public int Start() {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public QAlgoUtilsResult GetResult() {
        return null;
    }

    public int Destroy() {
        return 0;
    }
}
