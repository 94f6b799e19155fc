/*
 * Wraps the face detection engine. hasFace runs a one-off detection on an image file, getModelDir
 * supplies the model folder the engine is created with, and checkLicense validates a license file.
 */
package app.face.detect;

import android.text.TextUtils;

import java.io.File;

import app.EngineFacade;
import app.assets.AssetPaths;
import jallarix.engine.base.QFaceDTUtils;
import jallarix.utils.LogUtils;

public class FaceDetectUtils {
    private static final String TAG = "FDUtils";

    public static boolean hasFace(String imgPath) {
        boolean bRet = false;

        // An empty path is logged and reported as having no face.
        if (TextUtils.isEmpty(imgPath)) {
            LogUtils.d(TAG, "detectFaceResByImage param error");
            return bRet;
        }

        // A detector is created and destroyed on every call, so repeated checks pay the setup cost
        // each time; the result lives in its own dtRes object and is still read after Destroy.
        QFaceDTUtils faceDTUtils = new QFaceDTUtils();
        faceDTUtils.Create(EngineFacade.getQEngine(), EngineFacade.getAppContext(), getModelDir());
        QFaceDTUtils.QFaceDTResult dtRes = new QFaceDTUtils.QFaceDTResult();

        faceDTUtils.DetectFaceByImage(imgPath, dtRes);

        faceDTUtils.Destroy();

        if (dtRes.faceCount > 0) {
            bRet = true;
        }
        return bRet;
    }

    public static String getModelDir() {
        String ret = AssetPaths.getFilesPath() + "engine/ini/xyframework_models";
        File facemodelFolder = new File(ret);
        // The folder is created if missing so the engine is handed an existing path; the result of
        // mkdirs is not checked.
        if (!facemodelFolder.exists()) {
            facemodelFolder.mkdirs();
        }
        return ret;
    }

    // A result code of 0 means the license file is valid.
    public static boolean checkLicense(String licfiepath) {
        int iResult;
        boolean bRet = false;
        iResult = QFaceDTUtils.checkFaceDTLibLicenseFile(licfiepath);
        LogUtils.d(TAG, "initFDLicence iResult=" + iResult);
        if (0 == iResult) {
            bRet = true;
        }

        return bRet;
    }
}
