/*
 * Receiver for camera and recording events; CameraEventHandler calls it on its handler's thread
 * but never calls onPrepared or onPause. @Keep stops code shrinking from removing or renaming
 * these methods.
 */
package com.dordeno.mobile.engine.camera;

import androidx.annotation.Keep;

import jallarix.utils.WorkThreadTaskItem;

@Keep
public interface ICameraEventCallback {

    void onTaskItem(WorkThreadTaskItem item);

    void onPathResult(String path);

    void onPrepared();

    void onProgress(long progress);

    void onResume();

    void onPause();

    void onStop();

    void onPreviewStart();

    void onPreviewStop();

    void onFlashChanged(boolean isFlashOn);

    void onMirrorChanged(boolean isMirror);

    void onCameraSwitched();

    void onRecordStart();

    void onRecordStop();

    void onError();
}
