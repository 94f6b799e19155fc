/*
 * Coordinates file uploads through one shared instance. addUploadTask stores each task's
 * UploadWorker by task id and queues an UploadTask on a two-thread pool, and cancelUpload queues a
 * cancel for the same id; performCancel carries the cancel out by taking the worker out of the
 * map. Upload tokens come from the server through refreshUploadToken. updateUploadToken attaches
 * them to an entity and stores them in the oss_task table under tokenKey, and loadCachedToken
 * reads them back for a later upload of the same file and scene. init prepares the database helper
 * and registers the first event callback.
 */
package com.dordeno.mobile.component.oss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dordeno.mobile.component.oss.db.OssUploadDbHelper;
import com.dordeno.mobile.component.oss.db.PeriodParser;
import com.dordeno.mobile.component.oss.listener.EventCallback;
import com.dordeno.mobile.platform.oss.model.OSSUploadResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.fileutil.FileUtils;
import app.oss.OssApiProxy;
import app.upload.OssTaskRecord;

/**
 * Runs the upload tasks: one queue (cancels before uploads), the worker of each running task,
 * the upload tokens kept per file in the oss_task table, and the event callbacks.
 */
public class _XYUploadManager {
    private static final String TAG = "XYUploadManager";
    private static final _XYUploadManager INSTANCE = new _XYUploadManager();

    /**
     * Volatile, so a thread that reads it after init has finished on another thread sees true.
     */
    public volatile boolean initialized;

    /**
     * Copy-on-write, so sendEvent iterates over a snapshot, and callbacks added while events are
     * being sent do not disturb the loop in progress.
     */
    private final List<EventCallback> eventCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, UploadWorker> workers = new ConcurrentHashMap<>();
    /**
     * The queue is unbounded, so the pool never grows past its two core threads. A
     * PriorityBlockingQueue orders the waiting tasks by their natural ordering, so every Runnable
     * queued here must be comparable with the others.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public static _XYUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two concurrent inits do not interleave. A second call registers its
     * callback too, but the callback is skipped if it is already in the list.
     */
    public synchronized void init(Context context, EventCallback eventCallback) {
        OssUploadDbHelper.init(context);
        addEventCallback(eventCallback);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Null callbacks and callbacks already in the list are ignored, so a repeated registration
     * does not deliver an event twice.
     */
    public void addEventCallback(EventCallback eventCallback) {
        if (eventCallback != null && !eventCallbacks.contains(eventCallback)) {
            eventCallbacks.add(eventCallback);
        }
    }

    void sendEvent(String eventId, HashMap<String, String> params) {
        for (EventCallback callback : eventCallbacks) {
            callback.onEvent(eventId, params);
        }
    }

    /**
     * The worker goes into the map before the task is queued, so a cancel queued right after this
     * call can already find it by id.
     */
    public void addUploadTask(String taskId, UploadFileEntity entity, UploadWorker worker) {
        workers.put(taskId, worker);
        executor.execute(new UploadTask(taskId, entity, worker));
    }

    public void cancelUpload(String taskId) {
        executor.execute(new UploadTask(taskId));
    }

    /**
     * Removing before cancelling makes a second cancel of the same id do nothing, because the
     * worker is no longer in the map.
     */
    void performCancel(String taskId) {
        UploadWorker worker = workers.remove(taskId);
        if (worker != null) {
            worker.cancel();
        }
    }

    void removeWorker(String taskId) {
        workers.remove(taskId);
    }

    /**
     * Gives the entity the token kept for its file and scene, when one is kept and still valid.
     */
    public void loadCachedToken(String taskId, UploadFileEntity entity) {
        try {
            // The row is found by tokenKey, so only a token stored earlier for the same file and
            // the same sceneType can match.
            OssTaskRecord record = new PeriodParser().findByUniqueKey(tokenKey(entity));
            // A stored record is used only while its partSize value is greater than the current
            // time in milliseconds; otherwise the entity keeps whatever token it had.
            if (record != null && record.partSize > System.currentTimeMillis()) {
                record.fillOssTask(entity);
            }
        } catch (Exception e) {
            // Any lookup failure is logged and left there, and the entity goes on without a cached
            // token.
            Log.w(TAG, "no cached token for " + taskId, e);
        }
    }

    public static void requestUploadToken(String localFilePath, boolean isResumable, boolean isPublicRead,
                                          String fileName, int sceneType, int uploadMode, String businessTag,
                                          _OSSResponseListener listener) {
        // A configId of 0 makes refreshUploadToken leave the configId key out of the request.
        refreshUploadToken(0, localFilePath, isResumable, isPublicRead, fileName, sceneType, uploadMode,
                businessTag, listener);
    }

    /**
     * Asks the server for a token for the file; the listener gets the answer, or null and the
     * error's message.
     */
    public static void refreshUploadToken(long configId, String localFilePath, boolean isResumable,
                                          boolean isPublicRead, String fileName, int sceneType, int uploadMode,
                                          String businessTag, final _OSSResponseListener listener) {
        JSONObject cmd = new JSONObject();
        try {
            if (configId != 0) {
                cmd.put("configId", configId);
            }
            // When fileName is null or empty, the name is taken from localFilePath instead.
            cmd.put("fileName", TextUtils.isEmpty(fileName) ? FileUtils.getFileName(localFilePath) : fileName);
            // File.length() gives 0 for a file that does not exist, so a missing file is sent with
            // fileSize 0 rather than failing here.
            cmd.put("fileSize", new java.io.File(localFilePath).length());
            cmd.put("isResumable", isResumable);
            cmd.put("isPublicRead", isPublicRead);
            cmd.put("sceneType", sceneType);
            cmd.put("uploadMode", uploadMode);
            if (businessTag != null) {
                cmd.put("businessTag", businessTag);
            }
        } catch (Exception e) {
            // A failure while building the request reaches the listener as a null response plus
            // the exception's message, and no request is sent.
            listener.onResponse(null, e.getMessage());
            return;
        }
        // Success and error both end in a single onResponse call; exactly one of its two arguments
        // is non-null.
        OssApiProxy.requestOssToken(cmd).subscribe(
                response -> listener.onResponse(response, null),
                throwable -> listener.onResponse(null, throwable.getMessage()));
    }

    /** Gives the entity the token of the answer and keeps it for the file. */
    public static void updateUploadToken(String taskId, UploadFileEntity entity, OSSUploadResponse response) {
        OSSUploadResponse.Data data = response.data;
        // The token on the entity is replaced before the table is touched, so the entity has the
        // new token even when storing it fails below.
        entity.ossUploadToken = new UploadFileEntity.OssUploadToken(data.ossType, data.expirySeconds,
                data.accessKey, data.accessSecret, data.securityToken, data.uploadHost, data.filePath,
                data.region, data.bucket, data.accessUrl);
        try {
            PeriodParser table = new PeriodParser();
            String key = tokenKey(entity);
            OssTaskRecord record = table.findByUniqueKey(key);
            // Acts as an upsert on the key: a new row when none exists, otherwise the existing
            // record is refreshed from the entity. PeriodParser.updateItem matches rows by
            // unique_key.
            if (record == null) {
                table.addItem(OssTaskRecord.fromOssTask(key, entity));
            } else {
                record.updateFromOssTask(entity);
                table.updateItem(record);
            }
        } catch (Exception e) {
            // A storage failure is only logged, so the upload still goes on with the token, but a
            // later loadCachedToken will not find it.
            Log.w(TAG, "token of " + taskId + " not kept", e);
        }
    }

    static String tokenKey(UploadFileEntity entity) {
        // The same file under sceneType 3 and sceneType 5 gives "<cacheKey>_3" and "<cacheKey>_5",
        // which are two separate rows.
        return FileUtils.getCacheKey(entity.localFilePath) + "_" + entity.sceneType;
    }
}
