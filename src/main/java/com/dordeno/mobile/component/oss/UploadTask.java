/*
 * Runs one queued job. A cancel job passes its task id to the manager's performCancel. An upload
 * job first refreshes an expiring token, blocking on a lock condition for up to three seconds
 * while the asynchronous callback applies a matching token and signals, and then starts its
 * UploadWorker. compareTo ranks cancel jobs ahead of upload jobs.
 */
package com.dordeno.mobile.component.oss;

import android.text.TextUtils;

import com.dordeno.mobile.platform.oss.model.OSSUploadResponse;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class UploadTask implements Runnable, Comparable<UploadTask> {

    public static final int TASK_TYPE_UPLOAD = 0;
    public static final int TASK_TYPE_CANCEL = 1;

    /**
     * 待处理
     */
    private AtomicBoolean pending = new AtomicBoolean(true);

    public String taskId;

    private volatile UploadFileEntity entity;
    public int taskType;
    /**
     * Null for cancel tasks, which return before reaching it.
     */
    private UploadWorker uploadWorker;

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition responseSignal = lock.newCondition();

    public UploadTask(String taskId, UploadFileEntity entity, UploadWorker uploadWorker) {
        this.taskId = taskId;
        this.taskType = TASK_TYPE_UPLOAD;
        this.entity = entity;
        this.uploadWorker = uploadWorker;
    }

    public UploadTask(String taskId) {
        this.taskId = taskId;
        this.taskType = TASK_TYPE_CANCEL;
    }

    @Override
    public void run() {
        if (taskType == TASK_TYPE_CANCEL) {
            _XYUploadManager.getInstance().performCancel(taskId);
            return;
        }

        // A refresh happens only for uncompressed entities whose expirySeconds is at most now
        // minus 300000 ms. For example, at now = 1,000,000,000 the threshold is 999,700,000, so a
        // token value of 999,600,000 is refreshed and 999,800,000 is not.
        if (!entity.isCompressed && entity.ossUploadToken.expirySeconds <= System.currentTimeMillis() - 5 * 60 * 1000L) {// token 过期
            try {
                // The lock is held from before the request until await releases it, so a callback
                // on another thread blocks in lock() and cannot signal before run is waiting.
                lock.lockInterruptibly();
                _XYUploadManager.refreshUploadToken(
                        entity.configId, entity.localFilePath, entity.isResumable, entity
                                .isPublicRead, entity.fileName, entity.sceneType,
                        entity.uploadMode, entity.businessTag, new _OSSResponseListener() {
                            @Override
                            public void onResponse(OSSUploadResponse response, String errorMsg) {
                                if (pending.get()) {
                                    // The new token is applied only when both accessUrl values are
                                    // non-empty and equal. The waiting thread is signalled either
                                    // way.
                                    if (response != null && response.data != null && !TextUtils
                                            .isEmpty(response.data.accessUrl) && !TextUtils.isEmpty(entity.ossUploadToken.accessUrl) && response.data.accessUrl.equals(entity.ossUploadToken.accessUrl)) {
                                        _XYUploadManager.updateUploadToken(taskId, entity, response);
                                    }
                                    try {
                                        lock.lock();
                                        responseSignal.signal();
                                    } finally {
                                        lock.unlock();
                                    }
                                }
                            }
                        });

                // The await result is ignored, so after a timeout the upload goes ahead with
                // whatever token the entity holds.
                responseSignal.await(3000, TimeUnit.MILLISECONDS);

                pending.set(false);
            } catch (Exception e) {
                pending.set(false);
            } finally {
                // await reacquires the lock before returning, but lockInterruptibly may throw
                // before taking it, so the lock is released only if this thread holds it.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
        uploadWorker.setUploadEntity(entity);
        uploadWorker.startUpload();
    }

    @Override
    public final int compareTo(UploadTask another) {
        if (another == null)
            return -1;
        if (this.taskType > another.taskType)
            return -1;
        else if (this.taskType < another.taskType)
            return 1;
        else
            return 0;
    }
}
