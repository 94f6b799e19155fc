/*
 * Turns an upload request into a queued upload task, reporting every early failure through the
 * entity's FileUploadListener. checkNameThenUpload requires an initialized _XYUploadManager and
 * waits for FileNameCheckUtils to report the path ready. fetchTokenAndUpload then rejects a zero
 * scene type and takes the token from the entity, the manager's cache or a network request.
 * startUpload has createUploader pick an UploadWorker by the token's ossType and hands it with the
 * entity to addUploadTask. The three static availability flags are shared by all calls, and once
 * true they skip the class check on later uploads.
 */
package com.dordeno.mobile.component.oss;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dordeno.mobile.component.oss.listener.EventCallback;
import com.dordeno.mobile.component.oss.listener.FileUploadListener;
import com.dordeno.mobile.component.oss.txcos.TXCosFileUpload;
import com.dordeno.mobile.platform.oss.model.OSSUploadResponse;

import aliupload.AliOssUploader;
import awsupload.AwsOssUploader;

public class UploadDispatcher {

    /**
     * Each flag turns true the first time its uploader class can be referenced, and then stays
     * true; volatile so a value set on one thread is seen by others. A Throwable during the check
     * leaves the flag false, so the check is tried again on the next upload of that type.
     */
    static volatile boolean aliAvailable, awsAvailable, cosAvailable;


    /**
     * Carries either a created uploader or the reason none was made. errorCode starts at 0, which
     * equals SUCCESS_CODE, and uploader is set only on paths that leave it at 0, so callers must
     * test errorCode before using uploader.
     */
    public static class CreateResult {
        private UploadWorker uploader;

        private int errorCode;

        public CreateResult() {
        }
    }

    private static CreateResult createUploader(String taskId, UploadFileEntity entity) {
        CreateResult createResult = new CreateResult();
        // The local file is checked before the token, so a missing file reports 2001 even when the
        // token type is also unusable.
        createResult.errorCode = entity.checkLocalFile();

        if (createResult.errorCode != UploadErrorCode.SUCCESS_CODE) {
            return createResult;
        }

        // ossUploadToken itself is not null-checked here; fetchTokenAndUpload only reaches
        // startUpload once a token is present.
        if (entity.ossUploadToken.ossType == null) {
            createResult.errorCode = UploadErrorCode.ERROR_CODE_2007;
            return createResult;
        }

        // Matching uses String.equals, so it is case-sensitive: an ossType of "ALI" falls to the
        // final else and yields 2007.
        if (entity.ossUploadToken.ossType.equals(UploadFileEntity.OSS_TYPE_ALI)) {
            if (!aliAvailable) {
                try {
                    // Referencing the class literal throws when the class cannot be loaded; the
                    // simple name of a loaded named class is non-empty, so a successful check sets
                    // the flag true.
                    aliAvailable = !TextUtils.isEmpty(AliOssUploader.class.getSimpleName());
                } catch (Throwable throwable) {
                    aliAvailable = false;
                }
            }
            if (aliAvailable) {
                AliOssUploader uploader = new AliOssUploader(taskId);
                createResult.uploader = uploader;
            } else {
                createResult.errorCode = UploadErrorCode.ERROR_CODE_2007;
            }
        } else if (entity.ossUploadToken.ossType.equals(UploadFileEntity.OSS_TYPE_AWS)) {
            if (!awsAvailable) {
                try {
                    awsAvailable = !TextUtils.isEmpty(AwsOssUploader.class.getSimpleName());
                } catch (Throwable throwable) {
                    awsAvailable = false;
                }
            }
            if (awsAvailable) {
                AwsOssUploader uploader = new AwsOssUploader(taskId);
                createResult.uploader = uploader;
            } else {
                createResult.errorCode = UploadErrorCode.ERROR_CODE_2007;
            }
        } else if (entity.ossUploadToken.ossType.equals(UploadFileEntity.OSS_TYPE_COS)) {
            if (!cosAvailable) {
                try {
                    cosAvailable = !TextUtils.isEmpty(TXCosFileUpload.class.getSimpleName());
                } catch (Throwable throwable) {
                    cosAvailable = false;
                }
            }
            if (cosAvailable) {
                TXCosFileUpload uploader = new TXCosFileUpload(taskId);
                createResult.uploader = uploader;
            } else {
                createResult.errorCode = UploadErrorCode.ERROR_CODE_2007;
            }
        } else {
            // A type other than the three known constants gets 2007, the same code as an
            // unavailable uploader.
            createResult.errorCode = UploadErrorCode.ERROR_CODE_2007;
        }
        return createResult;
    }

    private static void startUpload(String taskId, UploadFileEntity entity) {
        CreateResult createResult = createUploader(taskId, entity);
        // Any nonzero code goes to the listener with the fixed text "create upload fail" and
        // nothing is queued; with no listener the failure is silent.
        if (createResult.errorCode != UploadErrorCode.SUCCESS_CODE) {
            FileUploadListener listener = entity.uploadListener;
            if (listener != null)
                listener.onUploadFailure(taskId, createResult.errorCode, "create upload fail");
            return;
        }
        _XYUploadManager.getInstance().addUploadTask(taskId, entity, createResult.uploader);
    }

    /**
     * Public entry point; init must have run first, otherwise the listener gets 2013 and nothing
     * else happens.
     */
    public static void checkNameThenUpload(final String taskId, final UploadFileEntity entity) {
        if (!_XYUploadManager.getInstance().initialized) {
            FileUploadListener listener = entity.uploadListener;
            if (listener != null) {
                listener.onUploadFailure(taskId, UploadErrorCode.ERROR_CODE_2013, "upload not init fail");
            }
            return;
        }

        // The upload continues only when this callback fires; its filePath argument is not used,
        // because fetchTokenAndUpload reads everything from the entity.
        FileNameCheckUtils.ensureSafeFileName(entity, new FileNameCheckUtils.FileNameCheckCallback() {
            @Override
            public void onFilePathReady(@NonNull String filePath) {
                fetchTokenAndUpload(taskId, entity);
            }
        });
    }


    private static void fetchTokenAndUpload(final String taskId, final UploadFileEntity entity) {
        // Runs before the scene type check, so a request later rejected with 2014 has still been
        // reported as started.
        EffectInfoResult.onUploadStart(taskId, entity);
        // sceneType defaults to 0 in both UploadFileEntity and its Builder, so a caller that never
        // calls setSceneType is rejected here.
        if (entity.sceneType == 0) {
            if (entity.uploadListener != null) {
                entity.uploadListener.onUploadFailure(taskId, UploadErrorCode.ERROR_CODE_2014, "upload scenetype cannot be 0");
            }
            return;
        }

        // A token supplied by the caller is kept; only a missing one is looked up in the manager's
        // cache.
        if (entity.ossUploadToken == null) {
            _XYUploadManager.getInstance().loadCachedToken(taskId, entity);
        }

        // Checked again because loadCachedToken may have filled the field; a network request is
        // made only when it is still null.
        if (entity.ossUploadToken != null) {
            startUpload(taskId, entity);
        } else {
            _XYUploadManager.requestUploadToken(
                    entity.localFilePath, entity.isResumable, entity.isPublicRead, entity
                            .fileName, entity.sceneType, entity.uploadMode, entity.businessTag, new _OSSResponseListener() {
                        @Override
                        public void onResponse(OSSUploadResponse ossUploadResponse, String errorMsg) {
                            // A null response, or one without data, ends the task with 2012. For a
                            // null response the message is errorMsg or a default text. Otherwise
                            // the message is built from the response: code 401, message "denied"
                            // and errorMsg "timeout" give
                            // "responseCode:401,msg:denied,errorMsg:timeout".
                            if (ossUploadResponse == null || ossUploadResponse.data == null) {
                                FileUploadListener uploadListener = entity.uploadListener;
                                if (uploadListener != null) {
                                    if (ossUploadResponse == null) {
                                        uploadListener.onUploadFailure(taskId, UploadErrorCode.ERROR_CODE_2012, errorMsg == null ? "ossUploadResponse result error" : errorMsg);
                                    } else {
                                        String msg = "responseCode:" + ossUploadResponse.code + ",msg:" + ossUploadResponse.message;
                                        if (errorMsg != null) {
                                            msg = msg + ",errorMsg:" + errorMsg;
                                        }
                                        entity.uploadListener.onUploadFailure(
                                                taskId, UploadErrorCode.ERROR_CODE_2012, msg);
                                    }
                                }
                                return;
                            }

                            // The token must be stored before startUpload, because createUploader
                            // reads ossUploadToken.ossType to choose the uploader.
                            _XYUploadManager.updateUploadToken(taskId, entity, ossUploadResponse);
                            startUpload(taskId, entity);
                        }
                    });
        }
    }


    public static boolean isInitialized() {
        return _XYUploadManager.getInstance().isInitialized();
    }

    public static void init(Context context, EventCallback eventCallback) {
        _XYUploadManager.getInstance().init(context, eventCallback);
    }

    /**
     * Null callbacks are dropped here and never reach the manager.
     */
    public static void addEventCallback(EventCallback eventCallback) {
        if (eventCallback != null) {
            _XYUploadManager.getInstance().addEventCallback(eventCallback);
        }
    }

    public static void cancelUpload(String taskId) {
        _XYUploadManager.getInstance().cancelUpload(taskId);
    }

}
