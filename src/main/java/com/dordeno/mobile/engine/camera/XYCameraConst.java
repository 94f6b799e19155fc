/*
 * Enum groups for camera selection, preview aspect ratio, device orientation and flash mode; @Keep
 * on the holder and on each enum stops code shrinking from removing or renaming them.
 */
package com.dordeno.mobile.engine.camera;

import androidx.annotation.Keep;

@Keep
public class XYCameraConst {

    @Keep
    public enum CameraId {
        /**
         * back camera id
         */
        CAMERA_BACK,
        /**
         * front camera id
         */
        CAMERA_FRONT,
        /**
         * no camera
         */
        CAMERA_NONE,
    }

    @Keep
    public enum RatioMode {
        /**
         * 16:9
         */
        RATIO_16_9,
        /**
         * 4:3
         */
        RATIO_4_3,
        /**
         * 1:1
         */
        RATIO_1_1
    }


    @Keep
    public enum CameraDegrees {
        /**
         * LANDSCAPE_LEFT
         */
        DEGREES_LANDSCAPE_LEFT,
        /**
         * LANDSCAPE_RIGHT
         */

        DEGREES_LANDSCAPE_RIGHT,
        /**
         * PORTRAIT
         */
        DEGREES_PORTRAIT
    }


    /**
     * CameraDevice.setFlashMode maps each of these four values onto the matching Camera.Parameters
     * flash mode string.
     */
    @Keep
    public enum FlashMode {
        /**
         * Flash On
         */
        FLASH_ON,

        /**
         * Flash Torch
         */
        FLASH_TORCH,
        /**
         * Flash Off
         */
        FLASH_OFF,

        /**
         * Flash Auto
         */
        FLASH_AUTO,
    }

}
