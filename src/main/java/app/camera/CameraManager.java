/*
 * Keeps one shared holder for an android.hardware.Camera and passes focus, parameter and
 * orientation calls through to it. setCamera stores the camera only through a weak reference and
 * records the info of every camera on the device. Each pass-through method reads that reference
 * first and returns quietly, or returns null, when no camera is held or the camera has been
 * collected. The caller must keep its own strong reference to the camera, because this holder does
 * not keep it alive.
 */
package app.camera;

import android.hardware.Camera;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.media3.AppLogger;

public class CameraManager {

    public static final String TAG = "CameraMgr";
    /**
     * The reference is weak, so the holder never keeps a camera object alive by itself; setCamera
     * replaces it rather than clearing it.
     */
    public WeakReference<Camera> cameraRef = new WeakReference<>(null);
    public static CameraManager instance;
    public Camera.CameraInfo cameraInfos[];
    public int cameraCount;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public void autoFocus(Camera.AutoFocusCallback afcb) {
        // cameraRef holds no camera until setCamera has been called.
        final Camera camera = cameraRef.get();
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(afcb);
        } catch (Exception e) {

        }
    }

    public void cancelAutoFocus() {
        AppLogger.debug(TAG, "cancelAutoFocus");
        final Camera camera = cameraRef.get();
        if (camera == null) {
            return;
        }
        try {
            camera.cancelAutoFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null both when no camera is held and when getParameters throws, so callers cannot
     * tell these two cases apart.
     */
    public Camera.Parameters getParameters() {
        final Camera camera = cameraRef.get();
        if (camera == null) {
            return null;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
        }
        return parameters;
    }

    public void setCamera(Camera camera) {
        cameraRef = new WeakReference<>(camera);
        if (camera != null) {
            // The camera infos are refreshed only when a non-null camera is set; passing null
            // keeps the previous array and count.
            cameraCount = Camera.getNumberOfCameras();
            cameraInfos = new Camera.CameraInfo[cameraCount];
            for (int i = 0; i < cameraCount; i++) {
                cameraInfos[i] = new Camera.CameraInfo();
                try {
                    // A failed lookup leaves that slot as a default CameraInfo and the loop goes
                    // on to the next camera.
                    Camera.getCameraInfo(i, cameraInfos[i]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setDisplayOrientation(int degree) {
        final Camera camera = cameraRef.get();
        if (camera == null) {
            return;
        }
        // Unlike the other pass-through methods, this one lets exceptions from the camera reach
        // the caller.
        camera.setDisplayOrientation(degree);
    }

    public void setParameters(Camera.Parameters parameters) {
        // Null parameters are ignored, and a failure to apply them is logged instead of thrown.
        if (parameters != null) {
            // This one also tolerates cameraRef itself being null.
            Reference<Camera> ref = cameraRef;
            if (ref != null) {
                final Camera camera = ref.get();
                if (camera != null) {
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Exception:" + e.getMessage());
                    }
                }
            }
        }
    }

    public Camera getCamera() {
        return cameraRef.get();
    }

    public Camera.CameraInfo[] getCameraInfos() {
        return cameraInfos;
    }
}
