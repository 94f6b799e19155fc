/*
 * Wraps the face detection library: one-shot detection on an image file, the model directory it
 * loads from, and a license check.
 */
package app.recorder;

import android.text.TextUtils;

import java.io.File;

import app.EngineFacade;
import app.assets.AssetPaths;
import jallarix.engine.base.QFaceDTUtils;
import jallarix.utils.LogUtils;

public class FaceDetectUtils {



    public static boolean detectFaceByImage(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.d("FDUtils", "detectFaceResByImage param error");
            return false;
        }
        QFaceDTUtils dtUtils = new QFaceDTUtils();
        // A new detector is created for each call and destroyed after detection; the result object
        // is read after Destroy.
        dtUtils.Create(EngineFacade.getQEngine(), EngineFacade.getAppContext(), getFaceModelDir());
        QFaceDTUtils.QFaceDTResult result = new QFaceDTUtils.QFaceDTResult();
        dtUtils.DetectFaceByImage(path, result);
        dtUtils.Destroy();
        return result.faceCount > 0;
    }

    /**
     * 获取人脸文件目录
     */
    public static String getFaceModelDir() {
        // Directory under the app files path; it is created if absent, and the path is returned
        // even if creation fails.
        String strFaceDir = AssetPaths.getFilesPath() + "engine/ini/xyframework_models";

        File faceDir = new File(strFaceDir);
        if (!faceDir.exists()) {
            faceDir.mkdirs();
        }
        return strFaceDir;
    }

    public static boolean checkLicense(String licensePath) {
        int iResult = QFaceDTUtils.checkFaceDTLibLicenseFile(licensePath);
        LogUtils.d("FDUtils", "initFDLicence iResult=" + iResult);
        // Only a result code of 0 counts as a valid license.
        return iResult == 0;
    }
}
