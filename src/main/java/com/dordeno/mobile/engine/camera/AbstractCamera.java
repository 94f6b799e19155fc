/*
 * Base class for camera engines. It keeps state shared by subclasses, such as preview state,
 * timestamp, output path, recording settings, surface, handler, rotations, frame rate and level,
 * behind plain setters and getters. Preview, recording, surface, zoom and flash control are left
 * abstract, mostly returning int results. It declares IPaintApi without defining any of its
 * methods, so concrete subclasses must supply those as well. RecordingParameters holds each
 * recording setting as a string in a map keyed by its constants, with int helpers that convert on
 * the way in and out.
 */
package com.dordeno.mobile.engine.camera;

import android.os.Handler;
import android.text.TextUtils;

import com.pririvex.engine.QPIPSourceMode;

import java.util.HashMap;

public abstract class AbstractCamera implements IPaintApi {

    public static final long FLAG_LONG_A = 1L;
    public static final long FLAG_LONG_B = 2L;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;

    public static final String VIRTUAL_CAPTURE_PREFIX = "XY_Virtual_Capture://";
    public static final String PREF_FRONT_HOR_MIRROR = "pref_front_camera_display_hormirror";
    public static final String PREF_FRONT_VER_MIRROR = "pref_front_camera_display_vermirror";
    public static final String PREF_BACK_HOR_MIRROR = "pref_back_camera_display_hormirror";
    public static final String PREF_BACK_VER_MIRROR = "pref_back_camera_display_vermirror";

    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_RUNNING = 2;

    /**
     * Read through getState; this class never assigns it after initialisation, so only subclasses
     * or direct field access move it among the STATE_ values.
     */
    public int state = STATE_IDLE;
    public long timestamp = 0;
    public String path = null;
    /**
     * Starts as an empty holder, but setParameters may replace it with null, which getParameter
     * guards against.
     */
    public RecordingParameters parameters = new RecordingParameters();
    public Object surface = null;
    public Object surfaceHolder = null;
    public Handler handler = null;

    public int displayRotation = 0;
    public int fps = 90;
    public int orientation = 90;

    public static class RecordingParameters {
        public static final String AUDIO_CODEC_TYPE = "audio-codec-type";
        public static final String AUDIO_CHANNEL_COUNT = "audio-channel-count";
        public static final String AUDIO_SAMPLING_RATE = "audio-sampling-rate";
        public static final String AUDIO_BITS_PER_SAMPLE = "audio-bits-persample";
        public static final String AUDIO_BITRATE = "audio-bitrate";
        public static final String VIDEO_CODEC_TYPE = "video-codec-type";
        public static final String VIDEO_BITRATE = "video-bitrate";
        public static final String VIDEO_FRAME_RATE = "video-frame-rate";

        public static final String PREVIEW_WIDTH = "preview-width";
        public static final String PREVIEW_HEIGHT = "preview-height";
        public static final String PREVIEW_INPUT_FPS = "preview-input-fps";

        public static final String OUT_VIDEO_WIDTH = "out-video-width";
        public static final String OUT_VIDEO_HEIGHT = "out-video-height";
        public static final String MAX_FILESIZE = "max-filesize";
        public static final String MAX_DURATION = "max-duration";
        public static final String FILE_TYPE = "file-type";
        public static final String AUDIO_EQ_ENABLE = "audio-eq-enable";
        public static final String VIDEO_HW_CODEC = "video-hw-codec";
        public static final String EXPORT_WITH_EFFECT = "export_with_effect";
        /**
         * Every value is kept as a string; 64 is only the initial capacity, not a limit.
         */
        public HashMap<String, String> map = new HashMap<String, String>(64);

        /**
         * Returns 0 for a missing key, an empty value or text that Integer.parseInt rejects, so 0
         * cannot be told apart from a stored 0; "30" gives 30 but "30fps" gives 0.
         */
        public int getInt(String key) {
            String str = get(key);
            if (TextUtils.isEmpty(str)) return 0;

            int value = 0;
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
            }
            return value;
        }

        public String get(String key) {
            return map.get(key);
        }

        /**
         * Stores the decimal form, so putInt(k, 25) followed by getInt(k) yields 25.
         */
        public void putInt(String key, int value) {
            put(key, String.valueOf(value));
        }

        public void put(String key, String value) {
            map.put(key, value);
        }

        @Override
        public String toString() {
            return "RecordingParameters{" +
                    "mMap=" + map +
                    '}';
        }
    }

    public abstract int setMirror(boolean isMirror);

    /**
     * 设置闪光灯打开状态
     *
     * @param isEnable 是否打开闪光灯
     * @return 错误码
     */
    public abstract int setFlashEnabled(boolean isEnable);

    public abstract int resumePreview(boolean withEffect); // 继续预览

    public abstract int pausePreview(boolean withEffect); // 暂停预览

    public abstract int setSurface(Object surface, Object sh);

    public abstract int setPreviewSize(int width, int height);

    /**
     * Stores the path without any check and always returns 0.
     */
    public int setPath(String path) {
        this.path = path;
        return 0;
    }

    /**
     * Returns the new fps itself rather than a status code.
     */
    public int setFps(int fps) {
        this.fps = fps;
        return fps;
    }

    public abstract int prepareRecording(boolean frontCamera, QPIPSourceMode qpipSourceMode);

    public abstract int startRecording(boolean filter, QPIPSourceMode qpipSourceMode);

    public abstract int resumeRecording(boolean filter, QPIPSourceMode qpipSourceMode);

    public abstract int stopRecording(boolean filter);

    public abstract int startPreview(boolean isFrontCamera);

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    /**
     * The base mode is 0 unless a subclass overrides this.
     */
    public int getMode() {
        return 0;
    }

    /**
     * Keeps the caller's object, so later changes to it show through getParameter; null is
     * accepted.
     */
    public void setParameters(RecordingParameters parameters) {
        this.parameters = parameters;
    }

    public abstract int release();


    public int setDisplayOrientation(final int degrees) {
        // Java's remainder keeps the sign: 450 becomes 90 and is stored, but -90 stays -90 and is
        // ignored like 45. The method returns 0 in every case.
        int result = degrees % 360;
        // Only right angles are accepted; other values are ignored.
        if (0 == result || 90 == result || 180 == result || 270 == result) {
            this.displayRotation = result;
        }
        return 0;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOrientation(int degree) {
        // Unlike setDisplayOrientation, any remainder is stored: 450 gives 90, while -90 and 45
        // stay as they are.
        this.orientation = degree % 360;
    }

    public int level = 0;

    public void setLevel(int level) {
        // Stored as given, with no range enforced here.
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    // 录制角度
    public int recordRotation = 0;

    public int getDisplayRotation() {
        return displayRotation;
    }

    public void setRecordRotation(int rotation) {
        // Stored as given, unlike displayRotation, which is reduced and filtered.
        this.recordRotation = rotation;
    }

    public int getRecordRotation() {
        return recordRotation;
    }

    public abstract int setZoom(int level);

    public abstract int getZoom();

    public abstract int getMaxZoom();

    public abstract Object getSurface();

    /**
     * 设置闪光灯模式
     *
     * @param flashModel 闪光灯模式
     */
    public abstract int setFlashMode(int flashModel);

    public int getState() {
        return state;
    }

    public String getParameter(String key) {
        // Null when parameters was set to null or the key was never put.
        return this.parameters == null ? null : this.parameters.get(key);
    }

    /**
     * Returns the held object itself, so edits made through it change this camera's settings.
     */
    public RecordingParameters getRecordingParameters() {
        return this.parameters;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
