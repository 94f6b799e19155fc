/*
 * Wraps an android.hardware.Camera, set through setCamera, so callers can query and change
 * exposure, zoom, flash and the auto locks without handling a missing camera. The numeric getters
 * fetch Camera.Parameters through getParameters and fall back to 0 when there is no camera, the
 * feature is unsupported, or the call throws. The setters edit those parameters and write them
 * back with Camera.setParameters, since edits to the fetched object take effect only then.
 * Exceptions caught here are printed and never rethrown.
 */
package com.dordeno.mobile.engine.camera;

import android.hardware.Camera;

import androidx.annotation.Keep;

@Keep
public class CameraDevice {


    /**
     * Null until setCamera runs; each method checks for it first, so a null camera turns calls
     * into no-ops or 0 and false results.
     */
    public Camera camera;


    /**
     * Without a camera this call returns at once and never hands the callback to the device.
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is an index between the min and max below; multiplied by
     * getExposureCompensationStep it gives EV, so index 2 with step 0.5 is +1 EV. The 0 fallback
     * equals no compensation.
     */
    public int getExposureCompensation() {
        Camera.Parameters params = getParameters();
        if (params != null) {
            try {
                return params.getExposureCompensation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getMaxExposureCompensation() {
        Camera.Parameters params = getParameters();
        if (params != null) {
            try {
                return params.getMaxExposureCompensation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getMinExposureCompensation() {
        Camera.Parameters params = getParameters();
        if (params != null) {
            try {
                return params.getMinExposureCompensation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public float getExposureCompensationStep() {
        Camera.Parameters params = getParameters();
        if (params != null) {
            try {
                return params.getExposureCompensationStep();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns 0 when zoom is unsupported, the same value as the unzoomed level.
     */
    public int getZoom() {
        Camera.Parameters params = getParameters();
        if (params != null && params.isZoomSupported()) {
            try {
                return params.getZoom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getMaxZoom() {
        Camera.Parameters params = getParameters();
        if (params != null && params.isZoomSupported()) {
            try {
                return params.getMaxZoom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public boolean isFlashOn() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        // Any mode other than off counts as on, including auto and torch; a null mode, which the
        // device reports when it has no flash setting, gives false.
        return params != null && params.getFlashMode() != null && !Camera.Parameters.FLASH_MODE_OFF.equals(params.getFlashMode());
    }

    /**
     * Applies one flag to both the auto exposure and auto white balance locks, each only where
     * supported, then writes the parameters once.
     */
    public void setAutoLock(boolean lock) {
        Camera.Parameters params = getParameters();
        if (params == null) {
            return;
        }
        try {
            if (params.isAutoExposureLockSupported()) {
                params.setAutoExposureLock(lock);
            }
            if (params.isAutoWhiteBalanceLockSupported()) {
                params.setAutoWhiteBalanceLock(lock);
            }
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExposureCompensation(int value) {
        Camera.Parameters params = getParameters();
        if (params == null) {
            return;
        }
        try {
            // The value is not clamped here; the device rejects an out-of-range index, and the
            // resulting exception is printed.
            params.setExposureCompensation(value);
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setZoom(int value) {
        Camera.Parameters params = getParameters();
        if (params == null || !params.isZoomSupported()) {
            return;
        }
        try {
            // Smooth zoom animates toward value on the device and leaves params unwritten;
            // otherwise the level is set directly and written.
            if (params.isSmoothZoomSupported()) {
                camera.startSmoothZoom(value);
            } else {
                params.setZoom(value);
                camera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFlashMode(XYCameraConst.FlashMode flashMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // A null flash mode means the device has no flash setting, so nothing is changed.
        if (params == null || params.getFlashMode() == null) {
            return;
        }
        try {
            // A null flashMode makes the switch throw NullPointerException, which is caught and
            // printed.
            switch (flashMode) {
                case FLASH_ON:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case FLASH_OFF:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                case FLASH_AUTO:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                case FLASH_TORCH:
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    break;
            }
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParameters(Camera.Parameters parameters) {
        if (camera != null) {
            camera.setParameters(parameters);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
