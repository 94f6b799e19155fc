/*
 * Drives an Android camera preview and recording session by wrapping a MediaRecorderEngine, a
 * CameraDevice holder and two SurfaceViews. A caller attaches a container with attachPreview and
 * builds and connects the recorder with initRecorder. startRecording then picks a landscape
 * preview size from the camera parameters, builds a string parameter map (codecs, bitrate, rates,
 * preview and output sizes) and applies display rotation and ratio. Mutable fields such as
 * previewSize, outputSize, ratioMode, cameraId, mirror and recorder carry state between these
 * calls, so sizes and ratio must be settled before parameters are assembled. Recorder events reach
 * the caller's ICameraEventCallback through a CameraEventHandler.
 */
package com.dordeno.mobile.engine.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pririvex.engine.QRecorderStatus;
import com.dordeno.engine.component.template.util._QStyleUtil;
import com.dordeno.mobile.engine.entity.VeMSize;
import androidx.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.EngineFacade;
import audio.AudioSettings;
import app.effect4.ClipSizeUtils;
import app.recorder.CameraSizeComparator;
import app.recorder.FilterParamController;
import recorder.PreviewSizeSelector;
import app.recorder.VideoEncodeConfig;
import app.recorder.VideoSizeProvider;
import app.media3.AppLogger;
import app.media3.RandomRangeUtil;
import app.media3.SizeUtil;

import jallarix.engine.QEngine;
import jallarix.engine.base.QUtils;
import jallarix.utils.WorkThreadTaskItem;

@Keep
public class CameraEngine {
    public static final String TAG = "XYCameraEngine";
    public static final int CAMERA_ID_BACK = 0;   // 后置摄像头
    public static final int CAMERA_ID_FRONT = 1; // 前置摄像头
    /**
     * Static and mutable: the constructor overwrites both defaults with 960x544, so every instance
     * shares whatever the last constructor set. updatePreviewSize falls back to these values when
     * the camera reports no preview size.
     */
    public static int defaultWidth = 640;
    public static int defaultHeight = 480;

    public static final String TEMP_OUTPUT_PATH = "/sdcard/temp.3gp";
    /**
     * Passed to VideoSizeProvider.getVideoSize in fillOutputParams, so it affects the computed
     * output size; set by startRecording.
     */
    public boolean mirror;
    /*------ UI related variables  ------*/
    public SurfaceView dummySurfaceView;
    public SurfaceView surfaceView;
    public MediaRecorderEngine recorder;
    public CameraEventHandler eventHandler;
    /**
     * The default 16:9 maps to ratio index 2, for which computeOutputSize returns the provider
     * size unchanged.
     */
    public XYCameraConst.RatioMode ratioMode = XYCameraConst.RatioMode.RATIO_16_9;
    public int cameraId = CAMERA_ID_FRONT;   // default camera id
    public FilterParamController filterController;
    /**
     * One callback is registered on both the 1x1 dummy view and the full-size view; each method
     * tells them apart by comparing holders.
     */
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            if (arg0.getSurface() == null) {
                AppLogger.error(TAG, "holder.getSurface() == null");
                return;
            }
            // Changes on the dummy surface are ignored; only the visible surface triggers the
            // overlay setting and onPrepared.
            if (dummySurfaceView != null && dummySurfaceView.getHolder().equals(arg0)) {
            } else {
                AppLogger.debug(TAG, "surfaceChanged <--- width =" + arg2 + ". height =" + arg3);
                surfaceView.setZOrderMediaOverlay(true);
                // onPrepared is reported only once the changed surface is valid, so listeners can
                // start preview work against a usable surface.
                if (eventCallback != null && arg0.getSurface() != null && arg0.getSurface().isValid()) {
                    eventCallback.onPrepared();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            if (eventCallback != null && arg0.getSurface() != null && arg0.getSurface().isValid()) {
                eventCallback.onPause();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
        }
    };
    /*------ Camera Hardware resources variables ------*/
    public CameraDevice cameraHolder;
    /**
     * Held weakly so the engine does not keep the Activity alive; applyRecordParams returns early
     * once it has been collected.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Always kept in landscape orientation (width >= height) by updatePreviewSize, and mutated in
     * place, not replaced, so the reference stays the same.
     */
    public VeMSize previewSize;
    public VeMSize targetSize;
    /**
     * Replaced by fillOutputParams each time parameters are assembled, and read back through
     * getOutputSize.
     */
    public VeMSize outputSize;
    public ICameraEventCallback eventCallback;

    /**
     * 构造函数
     */
    public CameraEngine(Activity act, VeMSize target, ICameraEventCallback camera) {
        // Besides storing its arguments, the constructor resets the static defaults to 960x544 and
        // seeds previewSize and outputSize from them, so both start at 960x544 until a camera size
        // is read.
        activityRef = new WeakReference<>(act);
        defaultWidth = 960;
        defaultHeight = 544;
        previewSize = new VeMSize(defaultWidth, defaultHeight);
        outputSize = new VeMSize(defaultWidth, defaultHeight);
        targetSize = target;
        eventCallback = camera;
        cameraHolder = new CameraDevice();
    }

    /**
     * 开始录制
     */
    public void startRecording(boolean mirror, XYCameraConst.CameraDegrees cameraDegrees) {
        this.mirror = mirror;
        // The preview size must be settled first: applyRecordParams reads previewSize for the
        // bitrate and the preview-width and preview-height entries.
        updatePreviewSize();
        applyRecordParams();
        // The rotation comes from getRotationAngle, e.g. DEGREES_LANDSCAPE_RIGHT gives 180, and
        // the ratio index from the current ratioMode, e.g. RATIO_4_3 gives 1.
        getRecorderOf(this).applyDisplayConfig(getRotationAngle(cameraDegrees), getRatioIndex(getRatioMode()), 1);
    }

    /**
     * 应用特效样式
     */
    public void applyStyle(String strStyle) {
        if (null != this.recorder) {
            int count = _QStyleUtil.getStyleConfigCount(strStyle);
            // Picks a config of the style at random, using RandomRangeUtil.randomInRange over 0
            // and the style's config count from _QStyleUtil.
            this.recorder.setStyle(strStyle, RandomRangeUtil.randomInRange(0, count), false);
        }
    }

    /**
     * 调节filter的实际效果
     */
    public void setFilterIntensity(int intensity) {
        // Both are required: the controller exists only after setFilterStyle, and the recorder
        // only after initRecorder.
        if (null != this.filterController && null != recorder) {
            this.filterController.setFilterValue(intensity, recorder);
        }
    }

    /**
     * 设置画面比例与录制旋转角度
     */
    public void setRatio(XYCameraConst.RatioMode ratio, int rotation) {
        if (null == getRecorderOf(this)) {
            return;
        }
        // The mode is stored before applyRecordParams so that fillOutputParams computes the output
        // size for the new ratio.
        ratioMode = ratio;

        getRecorderOf(this).setRecordRotation(rotation);
        applyRecordParams();
        // Unlike startRecording, the display config here always uses a fixed 90 degrees.
        getRecorderOf(this).applyDisplayConfig(90, getRatioIndex(ratio), 1);
    }

    /**
     * 刷新预览
     */
    public void refreshPreview() {
        if (null != recorder) {
            applyRecordParams();
            recorder.updatePreview(false, getRatioIndex(getRatioMode()));
        }
    }

    public void setRecordParams(VideoEncodeConfig config) {
        if (null == getRecorderOf(this)) {
            return;
        }
        AbstractCamera.RecordingParameters p = getRecorderOf(this).getRecordingParameters();
        if (p == null) {
            return;
        }

        // The int literal is sign-extended to a long mask with every bit set but bit 0, so only
        // the lowest flag bit is cleared and the rest are kept.
        long flag = recorder.getConfigFlags() & 0xFFFFFFFE;
        recorder.setConfigFlags(flag);
        p.put("max-filesize", String.valueOf(config.getStartTime()));
        // Values are formatted with Locale.US so the digits stay ASCII whatever the device locale
        // is; the recorder parameters are plain strings.
        p.put("video-bitrate", String.format(Locale.US, "%d", config.getBitrate()));
        p.put("video-frame-rate", String.format(Locale.US, "%d", config.getFps() * 10));
        p.put("max-duration", String.valueOf(config.getOrientation()));

        // Changes are made on the recorder's existing parameter object, then written back, pointed
        // at the config's file path, and applied.
        getRecorderOf(this).setRecordingParameters(p);
        getRecorderOf(this).setOutputFile(config.getFilePath());
        getRecorderOf(this).applyParameters(false);
    }

    /***
     * 停止预览
     */
    public void hidePreview() {
        if (recorder != null) {
            // Nothing happens without a recorder; otherwise the view is hidden and dropped so that
            // a later attachPreview builds a new one.
            recorder.hidePreview(true);
            if (surfaceView != null) {
                surfaceView.setVisibility(View.GONE);
                surfaceView = null;
            }
        }
    }


    public int[] pausePreview() {
        if (null == getRecorderOf(this)) {
            // Without a recorder a zeroed two-element array is returned, matching the shape of
            // getRecordStatus.
            return new int[2];
        }
        getRecorderOf(this).pausePreview(true);
        // After pausing, the camera holder's auto lock is turned off, and then the status is read.
        getCameraHolderOf(this).setAutoLock(false);

        return getRecordStatus();
    }

    public void switchCamera(XYCameraConst.CameraId id) {
        // Selecting the camera already in use returns without touching the recorder; any other
        // value, such as CAMERA_NONE, keeps cameraId but still rebuilds the recorder.
        switch (id) {
            case CAMERA_BACK:
                if (cameraId == CAMERA_ID_BACK) {
                    return;
                }
                cameraId = CAMERA_ID_BACK;
                break;
            case CAMERA_FRONT:
                if (cameraId == CAMERA_ID_FRONT) {
                    return;
                }
                cameraId = CAMERA_ID_FRONT;
                break;
            default:
                break;
        }

        // The recorder is bound to a camera id when it is built, so a switch tears it down and
        // builds and connects a new one for the new id.
        releaseRecorder();
        initRecorder();
    }

    /***
     * 设置输出路径
     */
    public void setOutputPath(String path) {
        if (null != this.recorder) {
            this.recorder.setOutputPath(path);
        }
    }

    /**
     * Selects a suitable preview size and makes it the real preview size of
     * the Camera.
     */
    public final void updatePreviewSize() {
        Camera.Parameters camParams = getCameraHolderOf(this).getParameters();
        if (camParams == null) {
            return;
        }

        List<Camera.Size> localSizes = camParams.getSupportedPreviewSizes();
        // Sizes with width below height or a zero side are dropped, but only when more than one
        // size is reported.
        if ((localSizes != null) && localSizes.size() > 1) {
            // Go through the camera supported preview sizes, and remove those
            // impossible landscape mode sizes
            int size = localSizes.size();
            // Iterating from the end means each remove(i) only shifts entries that have already
            // been checked.
            for (int i = size - 1; i >= 0; --i) {
                Camera.Size s = localSizes.get(i);
                if ((s.width < s.height) || (s.width == 0) || (s.height == 0)) {
                    localSizes.remove(i);
                }
            }
        }
        if ((localSizes != null) && localSizes.size() > 1) {
            Collections.sort(localSizes, new CameraSizeComparator());
        }

        // The selector works on the sorted list and the parameters; when it reports no fit the
        // code only logs and carries on with whatever preview size the parameters hold.
        if (!PreviewSizeSelector.selectPreviewSize(this.targetSize, localSizes, camParams)) {
            AppLogger.info(TAG, "No supported preview size found");
        }

        Camera.Size currentSize = camParams.getPreviewSize();
        VeMSize size = null;

        if (currentSize == null) {
            size = new VeMSize(defaultWidth, defaultHeight);
        } else {
            size = new VeMSize(currentSize.width, currentSize.height);
        }

        // Portrait results are swapped, e.g. 720x1280 becomes 1280x720, to keep previewSize in
        // landscape.
        if (size.width < size.height) {
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;
        }

        // Fields are copied instead of replacing the object, so holders of the previewSize
        // reference see the new values.
        if ((previewSize.width != size.width) || (previewSize.height != size.height)) {
            previewSize.width = size.width;
            previewSize.height = size.height;
        }

        if (camParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        final String logInfo = "Preview size is (" + size.width + "x" + size.height + ")";
        AppLogger.info(TAG, logInfo);
        // The focus mode and chosen preview size take effect only when the parameters are written
        // back here.
        getCameraHolderOf(this).setParameters(camParams);
    }

    /**
     * The preview dimensions are only logged; the output size comes from VideoSizeProvider and the
     * ratio, is stored in outputSize, and is added as out-video-width and out-video-height.
     */
    public final void fillOutputParams(AbstractCamera.RecordingParameters supportedHCap) {
        int nPreviewW = previewSize.width;
        int nPreviewH = previewSize.height;
        AppLogger.debug(TAG, "nPreviewH height: " + nPreviewH + " nPreviewW: " + nPreviewW);
        this.outputSize = computeOutputSize(VideoSizeProvider.getVideoSize(mirror), getRatioIndex(getRatioMode()));
        final int width = outputSize.width;
        final int height = outputSize.height;
        AppLogger.debug(TAG, "outputSize height: " + height + " width: " + width);
        supportedHCap.put("out-video-width", String.format(Locale.US, "%d", width));
        supportedHCap.put("out-video-height", String.format(Locale.US, "%d", height));
    }

    public void setAudioMuted(boolean isMuted) {
        if (recorder != null) {
            this.recorder.setAudioMuted(isMuted);
        }
    }

    public void releaseFilter() {
        if (filterController != null && recorder != null) {
            filterController.disableFilter(recorder);
        }
    }

    public void clearSurfaces() {
        dummySurfaceView = null;
        surfaceView = null;
    }

    /**
     * 释放recorder资源
     */
    public void releaseRecorder() {
        if (null != this.recorder) {
            try {
                // Any throwable from release is printed and swallowed, so the field is cleared
                // even when release fails.
                this.recorder.release();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            this.recorder = null;
        }
    }

    /**
     * An id that is neither back nor front maps to CAMERA_NONE.
     */
    public XYCameraConst.CameraId getCameraId() {
        if (cameraId == CAMERA_ID_BACK) {
            return XYCameraConst.CameraId.CAMERA_BACK;
        } else if (cameraId == CAMERA_ID_FRONT) {
            return XYCameraConst.CameraId.CAMERA_FRONT;
        }
        return XYCameraConst.CameraId.CAMERA_NONE;
    }

    /**
     * The recorder serves as the paint API; when it is null a warning is logged and null is
     * returned.
     */
    public final IPaintApi getPaintApi2() {
        if (null == this.recorder) {
            Log.w(TAG, "getPaintApi() with null");
        }
        return this.recorder;
    }

    /**
     * Element 0 is recorder property 13 and element 1 is the status video frame timestamp; if any
     * call throws, including with no recorder, the error is printed and zeros remain in the unset
     * slots.
     */
    public final int[] getRecordStatus() {
        int[] retInt = new int[2];

        QRecorderStatus status = new QRecorderStatus();

        try {
            recorder.getRecorderStatus(status);
            retInt[0] = recorder.getProperty(13);
            retInt[1] = status.mVFrameTS;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return retInt;
    }

    /**
     * Returns a new size and leaves the input untouched. Ratio 0 gives a square of the shorter
     * side, e.g. 1280x720 becomes 720x720. Ratio 1 sets the short side to three quarters of a
     * landscape width, e.g. 1280 gives 960, then passes it to SizeUtil.roundToMultiple with step
     * 16 when preview is disabled and 4 otherwise. Any other ratio, including 2 for 16:9, returns
     * a copy of the input.
     */
    public final VeMSize computeOutputSize(final VeMSize sizeCameraSupported, int ratio) {
        VeMSize size = new VeMSize();
        size.width = sizeCameraSupported.width;
        size.height = sizeCameraSupported.height;

        // 1: 1
        if (ratio == 0) {
            size.width = Math.min(sizeCameraSupported.width,
                    sizeCameraSupported.height);
            size.height = size.width;
        } else if (ratio == 1) {
            // 4 : 3
            int nLargeOne, nShortOne;
            if (sizeCameraSupported.width > sizeCameraSupported.height) {
                nLargeOne = sizeCameraSupported.width;
                nShortOne = (int) (nLargeOne / 4.f * 3);
                nShortOne = SizeUtil.roundToMultiple(nShortOne, !EngineFacade.isPreviewEnabled() ? 16 : 4);
            } else {
                nShortOne = sizeCameraSupported.height;
                nLargeOne = (int) (nShortOne / 4.f * 3);
                nLargeOne = SizeUtil.roundToMultiple(nLargeOne, !EngineFacade.isPreviewEnabled() ? 16 : 4);
            }
            size.width = nLargeOne;
            size.height = nShortOne;
        }

        return size;
    }

    public final int getRatioIndex(XYCameraConst.RatioMode ratio) {
        int index;
        // RATIO_1_1 gives 0, RATIO_4_3 gives 1, and RATIO_16_9 or any other mode gives 2;
        // computeOutputSize and the recorder display calls take these indexes.
        switch (ratio) {
            case RATIO_1_1:
                index = 0;
                break;
            case RATIO_4_3:
                index = 1;
                break;
            case RATIO_16_9:
            default:
                index = 2;
                break;
        }

        return index;
    }

    public void setFilterStyle(int lutId) {
        // The controller is created lazily and kept, so setFilterIntensity and releaseFilter can
        // use it later; the filter is enabled only if a recorder already exists.
        if (filterController == null) {
            filterController = new FilterParamController();
        }

        if (recorder != null) {
            filterController.enableFilter(recorder, lutId);
        }
    }

    public void attachPreview(FrameLayout container) {
        // Each view is created once, so repeated calls with the same container add no duplicates.
        if (null == dummySurfaceView) {
            dummySurfaceView = new SurfaceView(container.getContext());
            // The dummy view is inserted at index 0 with a 1x1 size, below the other children.
            container.addView(dummySurfaceView, 0, new FrameLayout.LayoutParams(1, 1));
            dummySurfaceView.getHolder().addCallback(surfaceCallback);
        }

        if (null == this.surfaceView) {
            surfaceView = new SurfaceView(container.getContext());
            // The visible view is appended on top of existing children with -1 width and height,
            // which is MATCH_PARENT, so it fills the container.
            container.addView(surfaceView, container.getChildCount(), new FrameLayout.LayoutParams(-1, -1));
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(surfaceCallback);
            holder.setFormat(PixelFormat.RGBA_8888);

        }

        if (null != this.recorder) {
            // If attachPreview runs after initRecorder, this hands the new views to the existing
            // recorder; otherwise initRecorder passes them on when it builds one.
            this.recorder.setSurfaceViews(dummySurfaceView, surfaceView);
        }
    }

    public void initRecorder() {
        // Building happens only when no recorder exists, but connectCamera below runs on every
        // call.
        if (recorder == null)
        {
            recorder = new MediaRecorderEngine(activityRef.get(), cameraId, true);
            recorder.setModuleType(0);
            recorder.setRotationMode(0);
            recorder.setPreviewMode(0);
            // Property 12312 is set to 0 on each new recorder before anything else is wired.
            recorder.setProperty(12312, 0);
            // The handler is built once and reused by later recorders; each relay reads
            // eventCallback at call time, so replacing the callback field takes effect without
            // rebuilding.
            if (eventHandler == null) {
                this.eventHandler = new CameraEventHandler(new ICameraEventCallback() {
                    @Override
                    public void onTaskItem(WorkThreadTaskItem item) {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onTaskItem(item);
                        }
                    }

                    @Override
                    public void onPathResult(String path) {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onPathResult(path);
                        }
                    }

                    @Override
                    public void onPrepared() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onPrepared();
                        }
                    }

                    @Override
                    public void onProgress(long progress) {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onProgress(progress);
                        }
                    }

                    @Override
                    public void onResume() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onResume();
                        }
                    }

                    @Override
                    public void onPause() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onPause();
                        }
                    }

                    @Override
                    public void onStop() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onStop();
                        }
                    }

                    @Override
                    public void onPreviewStart() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onPreviewStart();
                        }
                    }

                    @Override
                    public void onPreviewStop() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onPreviewStop();
                        }
                    }

                    @Override
                    public void onFlashChanged(boolean checked) {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onFlashChanged(checked);
                        }
                    }

                    @Override
                    public void onMirrorChanged(boolean checked) {
                        // When mirroring turns on and the recorder exposes an
                        // android.hardware.Camera, that camera is handed to the holder, whose
                        // parameters updatePreviewSize then reads and writes.
                        if (checked && ((getRecorderOf(CameraEngine.this).getCamera() instanceof Camera))) {
                            Camera t = (Camera) getRecorderOf(CameraEngine.this).getCamera();
                            getCameraHolderOf(CameraEngine.this).setCamera(t);
                        }

                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onMirrorChanged(checked);
                        }
                    }

                    @Override
                    public void onCameraSwitched() {
                        // The holder's camera is cleared on a switch before the listener is told.
                        getCameraHolderOf(CameraEngine.this).setCamera(null);

                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onCameraSwitched();
                        }

                    }

                    @Override
                    public void onRecordStart() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onRecordStart();
                        }

                    }

                    @Override
                    public void onRecordStop() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onRecordStop();
                        }
                    }

                    @Override
                    public void onError() {
                        if (getEventCallbackOf(CameraEngine.this) != null) {
                            getEventCallbackOf(CameraEngine.this).onError();
                        }

                    }
                });
            }
            recorder.setEventHandler(eventHandler);
            // Portrait orientation gives a display rotation of 90 degrees; any other orientation
            // gives 0.
            int rotation = activityRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90
                    : 0;
            recorder.setDisplayRotation(rotation);
            this.recorder.setCameraDirectionCustomCallback(new MediaRecorderEngine.CameraDirectionCustomCallback() {
                @Override
                public void onCameraInfo(Camera.CameraInfo info) {
                    // Device-specific rotation workaround for the front camera
                    if ((Build.MODEL.equals("HTC ChaCha A810e")) && (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                        getRecorderOf(CameraEngine.this).setRotationMode(1);
                    }
                }

                @Override
                public void onCameraDirection(MediaRecorderEngine.DirectionType type, Camera.CameraInfo info) {
                }
            });
            // Passes the current views, which may still be null if attachPreview has not yet run.
            this.recorder.setSurfaceViews(dummySurfaceView, surfaceView);
        }
        recorder.connectCamera(cameraId);
    }

    public int[] resumePreview() {
        if (null == getRecorderOf(this)) {
            return new int[2];
        }
        // Resumes the preview and returns the same two-element status as pausePreview.
        getRecorderOf(this).resumePreview(true);
        return getRecordStatus();
    }

    /***
     * 停止预览
     */
    public void stopPreview() {
        if (null != this.recorder) {
            this.recorder.stopPreview(false);
        }
    }


    /**
     * 组装并应用录制参数
     */
    public final void applyRecordParams() {
        // Returns early without a live Activity, leaving the recorder's parameters unchanged.
        Activity activity = activityRef.get();
        if (null == activity) {
            return;
        }

        // A fresh map is built on every call, so values set earlier through setRecordParams are
        // not carried over.
        AbstractCamera.RecordingParameters supportedHCap = new AbstractCamera.RecordingParameters();
        supportedHCap.put("audio-codec-type", String.format(Locale.US, "%d", 4));
        supportedHCap.put("video-codec-type", String.format(Locale.US, "%d", 2));
        // 设置默认录制比特率
        QEngine engine = EngineFacade.getQEngine();
        // The bitrate depends on the current preview dimensions, so updatePreviewSize should run
        // first for it to match the camera.
        int bitRate = QUtils.caculateVideoBitrate(
                engine,
                2,
                15,
                previewSize.width, previewSize.height,
                1,
                ClipSizeUtils.getBitrateParam(),
                3);
        supportedHCap.put("video-bitrate", String.format(Locale.US, "%d", bitRate));
        supportedHCap.put("video-frame-rate", String.format(Locale.US, "%d", 30000));
        supportedHCap.put("preview-width",
                String.format(Locale.US, "%d", previewSize.width));
        supportedHCap.put("preview-height",
                String.format(Locale.US, "%d", previewSize.height));
        supportedHCap.put("max-duration", String.format(Locale.US, "%d", 0));
        supportedHCap.put("max-filesize", String.format(Locale.US, "%d", 0));
        supportedHCap.put("file-type", String.format(Locale.US, "%d", 2));
        supportedHCap.put("audio-channel-count",
                String.format(Locale.US, "%d", 1));
        int audioRate = AudioSettings.getSampleRate();
        // A sample rate of 0 from AudioSettings means none is set, and the recorder's default
        // sample rate is used.
        if (audioRate == 0) {
            audioRate = MediaRecorderEngine.getDefaultSampleRate(true);
        }
        supportedHCap.put("audio-sampling-rate",
                String.format(Locale.US, "%d", audioRate));
        supportedHCap.put("audio-bits-persample", String.format(Locale.US, "%d", 16));
        supportedHCap.put("video-hw-codec", "0");
        // Called even when no recorder exists, so outputSize is still recomputed in that case.
        this.fillOutputParams(supportedHCap);

        // Without a recorder the assembled map is discarded; with one, the parameters, output file
        // and surface views are pushed together.
        if (null != this.recorder) {
            this.recorder.setRecordingParameters(supportedHCap);
            this.recorder.setOutputFile(TEMP_OUTPUT_PATH);
            this.recorder.setSurfaceViews(dummySurfaceView, surfaceView);
        }
    }

    /**
     * Static accessors read the current field values at call time; the anonymous callbacks use
     * them so they always see the engine's latest recorder, holder and callback.
     */
    public static ICameraEventCallback getEventCallbackOf(CameraEngine engine) {
        return engine.eventCallback;
    }

    public static CameraDevice getCameraHolderOf(CameraEngine engine) {
        return engine.cameraHolder;
    }

    public static MediaRecorderEngine getRecorderOf(CameraEngine engine) {
        return engine.recorder;
    }

    public static SurfaceView getSurfaceViewOf(CameraEngine engine) {
        return engine.surfaceView;
    }

    public static SurfaceView getDummySurfaceViewOf(CameraEngine engine) {
        return engine.dummySurfaceView;
    }

    public CameraDevice getCameraHolder() {
        return cameraHolder;
    }

    public final int getRotationAngle(XYCameraConst.CameraDegrees cameraDegrees) {
        // DEGREES_LANDSCAPE_LEFT maps to 0, DEGREES_LANDSCAPE_RIGHT to 180, and every other value
        // to 90.
        switch (cameraDegrees) {
            case DEGREES_LANDSCAPE_LEFT:
                return 0;
            case DEGREES_LANDSCAPE_RIGHT:
                return 180;
            default:
                return 90;
        }
    }

    public VeMSize getOutputSize() {
        return outputSize;
    }

    public XYCameraConst.RatioMode getRatioMode() {
        return ratioMode;
    }

    public boolean hasRecorder() {
        return recorder != null;
    }
}
