package com.dordeno.mobile.component.oss;

import com.dordeno.mobile.component.oss.db.UploadInfoTable;
import com.dordeno.mobile.component.oss.listener.FileUploadListener;

import app.upload.UploadInfo;

/**
 * Uploads one file to the cloud its token names. While the upload runs, the local upload table
 * holds a row for the task (its local file and cloud path); the row goes when the upload ends,
 * fails or is cancelled. Subclasses send the bytes and call onProgress, then onSuccess or onFailure.
 */
public abstract class UploadWorker {
    protected final String taskId;
    protected volatile UploadFileEntity entity;
    protected volatile boolean cancelled;

    protected UploadWorker(String taskId) {
        this.taskId = taskId;
    }

    public void setUploadEntity(UploadFileEntity entity) {
        this.entity = entity;
    }

    public void startUpload() {
        if (cancelled) {
            return;
        }
        UploadInfo info = new UploadInfo(taskId, taskId);
        info.localPath = entity.localFilePath;
        info.cloudPath = entity.ossUploadToken.filePath;
        new UploadInfoTable().addItem(info);
        upload();
    }

    /** Sends entity's file; runs on the upload thread. */
    protected abstract void upload();

    public void cancel() {
        cancelled = true;
        finish();
        FileUploadListener listener = entity == null ? null : entity.uploadListener;
        if (listener != null) {
            listener.onUploadFailure(taskId, UploadErrorCode.ERROR_CODE_NEGATIVE_1, "upload cancelled");
        }
    }

    protected void onProgress(int percent) {
        FileUploadListener listener = entity.uploadListener;
        if (listener != null && !cancelled) {
            listener.onUploadProgress(taskId, percent);
        }
    }

    protected void onSuccess(String remoteUrl) {
        if (cancelled) {
            return;
        }
        finish();
        FileUploadListener listener = entity.uploadListener;
        if (listener != null) {
            listener.onUploadSuccess(taskId, remoteUrl);
        }
    }

    protected void onFailure(int errorCode, String msg) {
        if (cancelled) {
            return;
        }
        finish();
        FileUploadListener listener = entity.uploadListener;
        if (listener != null) {
            listener.onUploadFailure(taskId, errorCode, msg);
        }
    }

    private void finish() {
        new UploadInfoTable().deleteByUniqueKey(taskId);
        _XYUploadManager.getInstance().removeWorker(taskId);
    }
}
