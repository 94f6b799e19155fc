/*
 * Builds a start event with the task id, scene type and file name, and hands it to the upload
 * manager's sendEvent.
 */
package com.dordeno.mobile.component.oss;

import java.util.HashMap;

/**
 * Tells the upload event callbacks that an upload request came in.
 */
public class EffectInfoResult {
    public static final String EVENT_UPLOAD_START = "Dev_Upload_Start";

    public static void onUploadStart(String taskId, UploadFileEntity entity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", taskId);
        // String.valueOf turns a null value into the text null rather than a null map entry;
        // entity itself must be non-null.
        params.put("sceneType", String.valueOf(entity.sceneType));
        params.put("fileName", String.valueOf(entity.fileName));
        _XYUploadManager.getInstance().sendEvent(EVENT_UPLOAD_START, params);
    }
}
