// Stand-in for the native video engine's jallarix.engine.base.QFaceDTUtils (the engine library is not available here): face detection answers "not supported"
package jallarix.engine.base;

import android.content.Context;

import jallarix.engine.QEngine;

/** No face detection here: Create answers "not supported". */
public class QFaceDTUtils {
    public static int checkFaceDTLibLicenseFile(String path) {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public int Create(QEngine engine, Context context, String path) {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public int Destroy() {
        return 0;
    }

    public int DetectFaceByImage(String path, QFaceDTResult result) {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public static class QFaceDTResult {
        public int faceCount;
    }
}
