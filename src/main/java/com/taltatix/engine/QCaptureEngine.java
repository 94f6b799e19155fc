/*
 * Drives a native capture engine through two WorkThreads: each public call queues a task on the
 * control thread, whose callback queues a matching synchronous task on the camera thread and takes
 * that task's result code. Camera-thread handlers make the native render, record, effect and
 * processing calls while holding lock, and they keep the recording flag that drives a PROCESS_DATA
 * loop which requeues itself. After each control task the outcome is posted to the optional
 * eventHandler. activateRenderEngine is the only method that starts the threads, so the other
 * public calls need it to have run first. release stops both threads and then destroys the native
 * handle.
 */
package com.taltatix.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import jallarix.utils.LogUtils;
import jallarix.utils.WorkThread;
import jallarix.utils.WorkThreadTaskItem;

public class QCaptureEngine {

    public static final String LOG_TAG = ", CQD, QCaptureEngine";

    public final String controlThreadName = "ControlThread";
    public final String cameraThreadName = "CameraThread";
    /**
     * Native engine pointer; stays 0 when creation fails and is set back to 0 under lock once
     * destroyed.
     */
    public long nativeHandle = 0;
    /**
     * Output surface from the last render activation; getSurface returns it as is, so it is null
     * until an activation succeeds.
     */
    public Surface surface = null;
    public WorkThread controlThread = null;
    public WorkThread cameraThread = null;
    private Handler eventHandler = null;
    /**
     * Held around each native call made from the camera thread and around destroy, so destroy
     * cannot overlap a native call in progress.
     */
    public Object lock = new Object();
    /**
     * Gates the PROCESS_DATA loop: a pass calls native processing and queues the next pass only
     * while this is true. It is read and written only inside camera-thread task handlers.
     */
    private boolean recording = false;
    /**
     * True while a PROCESS_DATA task is waiting in the camera queue, so at most one pass is
     * pending at a time.
     */
    private boolean processDataQueued = false;

    /**
     * Template 0 and false are fixed creation arguments; a 0 handle is only logged, so later
     * native calls receive 0.
     */
    public QCaptureEngine() {
        nativeHandle = nativeCaptureEngine_Create(0, false);
        if (0 == nativeHandle) {
            Log.e(LOG_TAG, "QCamEngine() nativeCaptureEBase_Create failes");
        }
    }

    /**
     * The threads are stopped before the handle is destroyed, and destroy takes lock, so it waits
     * for any native call that already holds it.
     */
    public void release() {
        stopCameraThread();
        stopControlThread();

        synchronized (lock) {
            if (nativeHandle != 0) {
                Log.d(LOG_TAG, "before call nativeCaptureEngine_Destroy()");
                nativeCaptureEngine_Destroy(nativeHandle);
                Log.d(LOG_TAG, "after call nativeCaptureEngine_Destroy()");
                nativeHandle = 0;
            }
        }

        controlThread = null;
        controlCallback = null;
        cameraThread = null;
        eventHandler = null;
    }

    public int activateRenderEngine(boolean bSync, QVCaptureRenderParam crp) {
        // Works on a private copy so later edits the caller makes to crp cannot reach the queued
        // task; a null crp or rect returns -1 from copyFrom before any thread starts.
        QVCaptureRenderParam param = new QVCaptureRenderParam();
        int ret = param.copyFrom(crp);
        if (ret != 0) {
            return ret;
        }

        // Each start does nothing when its thread exists and is not interrupted, so repeated
        // activation reuses the running threads.
        startControlThread();
        startCameraThread();

        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = TaskType.ACTIVE_RE;
        item.taskParamObj = param;
        // The control callback relays this item's type and parameter to the camera thread and
        // stores the camera result in item.nTaskResultCode, which is returned below.
        controlThread.addTask("activeRE", item);
        item.waitDone();
        LogUtils.d(LOG_TAG, "end call activeRE()");

        return item.nTaskResultCode;
    }

    /**
     * Same queue-and-wait pattern as activateRenderEngine, but the parameter is not copied, so the
     * caller's object is read later on the camera thread; controlThread must already exist, and
     * only activateRenderEngine creates it.
     */
    public int startRecord(boolean bSync, QCaptureExportParam captureExportParam) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = TaskType.START_RECORD;
        item.taskParamObj = captureExportParam;
        controlThread.addTask("startRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    public int pauseRecord(boolean bSync) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = TaskType.PAUSE_RECORD;
        controlThread.addTask("pauseRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    public int resumeRecord(boolean bSync) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = TaskType.RESUME_RECORD;
        controlThread.addTask("resumeRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    public int stopRecord(boolean bSync) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = TaskType.STOP_RECORD;
        controlThread.addTask("stopRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    public int setEffect(boolean bSync, QVCaptureEffect effect) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
        item.nTaskType = TaskType.SET_EFFECT;
        item.taskParamObj = effect;
        controlThread.addTask("setEffect", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    /**
     * Runs each control task on the control thread by relaying it to the camera thread; its event
     * hook does nothing.
     */
    public WorkThread.WorkThreadCB controlCallback = new WorkThread.WorkThreadCB() {
        @Override
        public void onEvent(int nEventID, int para1, int para2, WorkThreadTaskItem pTaskItem)
                throws Exception {
        }

        @Override
        public void onClearTask(WorkThreadTaskItem taskItem) throws Exception {
            LogUtils.e(LOG_TAG, "CQD msg, mControlThread CB:before run Task:" + taskItem.strTag
                    + ", taskItem.nTaskType = 0x" + Integer.toHexString(taskItem.nTaskType));

            // 2 is the code reported to eventHandler when a task that needs a parameter gets one
            // of the wrong type, and nTaskResultCode is then left as the item had it; types with
            // no case, such as NONE, report 0.
            int res = 2;
            switch (taskItem.nTaskType) {
                case TaskType.ACTIVE_RE: {
                    if (taskItem.taskParamObj instanceof QVCaptureRenderParam) {
                        QVCaptureRenderParam crp = (QVCaptureRenderParam) taskItem.taskParamObj;
                        taskItem.nTaskResultCode = res = activeRenderOnCameraThread(crp);
                    }
                }
                break;
                case TaskType.START_RECORD: {
                    if (taskItem.taskParamObj instanceof QCaptureExportParam) {
                        QCaptureExportParam captureExportParam = (QCaptureExportParam) taskItem.taskParamObj;
                        taskItem.nTaskResultCode = res = startRecordOnCameraThread(captureExportParam);
                    }
                }
                break;
                case TaskType.PAUSE_RECORD: {
                    taskItem.nTaskResultCode = res = pauseRecordOnCameraThread();
                }
                break;
                case TaskType.RESUME_RECORD: {
                    taskItem.nTaskResultCode = res = resumeRecordOnCameraThread();
                }
                break;
                case TaskType.STOP_RECORD: {
                    taskItem.nTaskResultCode = res = stopRecordOnCameraThread();
                }
                break;
                case TaskType.SET_EFFECT: {
                    if (taskItem.taskParamObj instanceof QVCaptureEffect) {
                        QVCaptureEffect effect = (QVCaptureEffect) taskItem.taskParamObj;
                        taskItem.nTaskResultCode = res = setEffectOnCameraThread(effect);
                    }
                }
                break;
                default: {
                    res = 0;
                }
                break;
            }

            // Posts what 0x20000002 with arg1 the task type, arg2 the result and the item as obj;
            // for example, a pause returning 0 posts arg1 0x1006 and arg2 0. Nothing is sent when
            // no handler is set.
            if (eventHandler != null) {
                Message m = eventHandler.obtainMessage(0x20000002, taskItem.nTaskType, res, taskItem);
                eventHandler.sendMessage(m);
            }

            LogUtils.d(LOG_TAG, "after run Task:" + taskItem.strTag);
        }
    };

    public WorkThread.WorkThreadCB cameraCallback = new WorkThread.WorkThreadCB() {
        public void onEvent(int nEventID, int para1, int para2, WorkThreadTaskItem pTaskItem)
                throws Exception {
            // Event -5 forces the related task's result to -1; other event ids are ignored.
            if (nEventID == -5) {
                pTaskItem.nTaskResultCode = -1;
            }
        }

        public void onClearTask(WorkThreadTaskItem Task) throws Exception {
            LogUtils.d(LOG_TAG, "mCameraWorkThread CB:before run Task:" + Task.strTag);

            int res = 0;
            switch (Task.nTaskType) {
                case TaskType.ACTIVE_RE: {
                    QVCaptureRenderParam param = null;
                    if (Task.taskParamObj instanceof QVCaptureRenderParam) {
                        param = (QVCaptureRenderParam) Task.taskParamObj;
                        res = activeRenderInternal(param);

                        if (res != 0) {
                            LogUtils.e(LOG_TAG, "internal_onActiveRE failed");
                        }
                        Task.nTaskResultCode = res;
                    } else {
                        LogUtils.e(LOG_TAG,
                                "mCaptureWorkThread CONNECT err!! param is not QVCaptureRenderParam");
                        Task.nTaskResultCode = -1;
                        // A parameter of the wrong type reports -1 and returns before the closing
                        // log line.
                        return;
                    }
                }
                break;
                case TaskType.START_RECORD: {
                    // recording is set and PROCESS_DATA is queued only after native start
                    // succeeds, so native start happens before the first processing pass.
                    //start record
                    QCaptureExportParam param = null;
                    if (Task.taskParamObj instanceof QCaptureExportParam) {
                        param = (QCaptureExportParam) Task.taskParamObj;
                    } else {
                        LogUtils.e(LOG_TAG,
                                "mCaptureWorkThread STARTRECORD err!! param is not QCaptureExportParam");
                    }
                    // A parameter of the wrong type leaves param null, and startRecordNative then
                    // returns -1 without calling native code.
                    Task.nTaskResultCode = res = startRecordNative(param);
                    if (res == 0) {
                        recording = true;
                        processDataOnCameraThread();
                    }
                }
                break;
                case TaskType.PAUSE_RECORD: {
                    // Cleared before the native pause, so the next PROCESS_DATA pass skips native
                    // processing and queues no further pass.
                    recording = false;
                    res = pauseRecordNative();
                    if (res != 0) {
                        LogUtils.e(LOG_TAG, "onPauseRecordInternal failed");
                    }
                    Task.nTaskResultCode = res;
                }
                break;
                case TaskType.RESUME_RECORD: {
                    // The loop is restarted before the native resume, and recording stays true
                    // even if the resume returns nonzero.
                    recording = true;
                    processDataOnCameraThread();
                    res = resumeRecordNative();
                    if (res != 0) {
                        LogUtils.e(LOG_TAG, "onResumeRecordInternal failed");
                    }
                    Task.nTaskResultCode = res;
                }
                break;
                case TaskType.STOP_RECORD: {
                    // Clearing recording ends the PROCESS_DATA loop at its next pass;
                    // stopRecordNative also deactivates rendering.
                    recording = false;
                    res = stopRecordNative();
                    if (res != 0) {
                        LogUtils.e(LOG_TAG, "onStopRecordInternal failed");
                    }
                    Task.nTaskResultCode = res;
                }
                break;
                case TaskType.PROCESS_DATA: {
                    processDataInternal(Task);
                }
                break;
                case TaskType.SET_EFFECT: {
                    // Setting recording here queues no PROCESS_DATA pass; it only lets a pass
                    // already pending run native processing and keep the loop going.
                    recording = true;
                    QVCaptureEffect effectInfo = null;
                    if (Task.taskParamObj instanceof QVCaptureEffect) {
                        effectInfo = (QVCaptureEffect) Task.taskParamObj;
                    } else {
                        LogUtils.e(LOG_TAG,
                                "mCaptureWorkThread SETEFFECT err!! param is not QVCaptureEffect");
                    }
                    Task.nTaskResultCode = res = setEffectNative(effectInfo);
                }
                break;
                // Types without a case, including NONE and RESERVED, leave the result code
                // untouched.
                default:
                    break;
            }
            LogUtils.d(LOG_TAG, "mCameraWorkThread CB:after run Task:" + Task.strTag);
        }
    };

    /**
     * Receives one message per finished control task; null turns the notifications off.
     */
    public void setEventHandler(Handler hEventHandler) {
        eventHandler = hEventHandler;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Each of these camera-thread helpers queues an item created with true on the camera thread,
     * then returns the result code that the camera handler stored in it.
     */
    private int activeRenderOnCameraThread(QVCaptureRenderParam crp) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = TaskType.ACTIVE_RE;
        item.taskParamObj = crp;
        cameraThread.addTask("onActiveRE", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    private int startRecordOnCameraThread(QCaptureExportParam captureExportParam) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = TaskType.START_RECORD;
        item.taskParamObj = captureExportParam;
        cameraThread.addTask("onstartRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    private int pauseRecordOnCameraThread() {
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = TaskType.PAUSE_RECORD;
        cameraThread.addTask("onPauseRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    private int resumeRecordOnCameraThread() {
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = TaskType.RESUME_RECORD;
        cameraThread.addTask("onResumeRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    private int stopRecordOnCameraThread() {
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = TaskType.STOP_RECORD;
        cameraThread.addTask("onStopRecord", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    private int processDataOnCameraThread() {
        // Adds nothing when a pass is already pending, so a RESUME arriving while recording, with
        // its loop's pass still queued, does not start a second loop.
        if (processDataQueued) {
            return 0;
        }
        processDataQueued = true;
        // Unlike the other helpers this item is created with false, and the method is called only
        // from camera-thread handlers; it always returns 0.
        WorkThreadTaskItem item = new WorkThreadTaskItem(false);
        item.nTaskType = TaskType.PROCESS_DATA;
        cameraThread.addTask("processData", item);
        item.waitDone();
        return 0;
    }

    private int setEffectOnCameraThread(QVCaptureEffect effect) {
        WorkThreadTaskItem item = new WorkThreadTaskItem(true);
        item.nTaskType = TaskType.SET_EFFECT;
        item.taskParamObj = effect;
        cameraThread.addTask("onSetEffect", item);
        item.waitDone();
        return item.nTaskResultCode;
    }

    private void sendEventMessage(int eventType, int arg1, int arg2, Object obj) {
        if (eventHandler != null) {
            Message m = eventHandler.obtainMessage(eventType, arg1, arg2, obj);
            eventHandler.sendMessage(m);
        }
    }

    /**
     * Returns 0x4001 for a null parameter or rectangle, -1 when native activation yields no
     * surface or throws, and 0 otherwise; the surface is stored under lock.
     */
    private int activeRenderInternal(QVCaptureRenderParam renderParam) {
        // check param
        if (renderParam == null || renderParam.rect == null) {
            LogUtils.e(LOG_TAG, "internal_onActiveRE error: invalid param!");
            return 0x4001;
        }

        try {
            synchronized (lock) {
                surface = nativeCaptureEngine_ActiveRE(nativeHandle, renderParam);
                if (surface == null) {
                    Log.e(LOG_TAG, "internal_onActiveRE return null SurfaceTexture");
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    private int stopRecordNative() {
        synchronized (lock) {
            // Stopping also deactivates the render engine. A failed stop code is returned,
            // otherwise the deactivate code, so results of 0 and -1 give -1.
            int ret = nativeCaptureEngine_StopRecord(nativeHandle);
            int deactivateRet = nativeCaptureEngine_DeActiveRE(nativeHandle);
            if (ret == 0) {
                ret = deactivateRet;
            }
            return ret;
        }
    }

    private int pauseRecordNative() {
        synchronized (lock) {
            return nativeCaptureEngine_PauseRecord(nativeHandle);
        }
    }

    private int resumeRecordNative() {
        synchronized (lock) {
            return nativeCaptureEngine_ResumeRecord(nativeHandle);
        }
    }

    private int setEffectNative(QVCaptureEffect effectInfo) {
        synchronized (lock) {
            return nativeCaptureEngine_SetEffect(nativeHandle, effectInfo);
        }
    }

    private int startRecordNative(QCaptureExportParam captureExportParam) {
        int res = 0;
        if (captureExportParam == null) {
            return -1;
        }

        synchronized (lock) {
            res = nativeCaptureEngine_StartRecord(nativeHandle, captureExportParam);
            if (res != 0) {
                LogUtils.e(LOG_TAG, "internal_onstartRecord native startRecord fails");
            }
        }
        return res;
    }


    /**
     * One pass of the recording loop; each pass that finds recording set queues the next one.
     */
    private void processDataInternal(WorkThreadTaskItem Task) {
        int res = 0;
        // Cleared first so the processDataOnCameraThread call below passes its guard and queues
        // the next pass.
        processDataQueued = false;
        // When not recording the loop ends here: nothing is queued and the task's result code is
        // not set.
        if (recording) {
            synchronized (lock) {
                res = nativeCaptureEngine_ProcessData(nativeHandle);
            }
            Task.nTaskResultCode = res;
            processDataOnCameraThread();
        }
    }

    /**
     * Creates and starts a new thread only when none exists or the current one is interrupted;
     * priority -2 and idle mode 1 are passed as given.
     */
    private void startControlThread() {
        if (controlThread == null || controlThread.isInterrupted()) {
            controlThread = new WorkThread(controlCallback, controlThreadName);
            controlThread.setOSThreadPriority(-2);
            controlThread.setIdleMode(1);
            controlThread.start();
            Log.d(LOG_TAG, "autoStartControlThread run");
        }
    }

    private void startCameraThread() {
        if (cameraThread == null || cameraThread.isInterrupted()) {
            cameraThread = new WorkThread(cameraCallback, cameraThreadName);
            cameraThread.setOSThreadPriority(-2);
            cameraThread.setIdleMode(1);
            cameraThread.start();
            Log.d(LOG_TAG, "autoStartControlThread run");
        }
    }

    /**
     * Interrupts the thread and drops the reference, so the next start call builds a new
     * WorkThread.
     */
    private void stopControlThread() {
        if (controlThread != null) {
            controlThread.interrupt();
            controlThread = null;
        }
    }

    private void stopCameraThread() {
        if (cameraThread != null) {
            cameraThread.interrupt();
            cameraThread = null;
        }
    }

    /**
     * Every native call takes nativeHandle; apart from Create in the constructor and Destroy in
     * release, all of them run in camera-thread handlers while holding lock.
     */
    private native long nativeCaptureEngine_Create(int templateId, boolean isDapchon);

    private native int nativeCaptureEngine_Destroy(long captureEngineHandle);

    private native Surface nativeCaptureEngine_ActiveRE(long captureEngineHandle,
                                                        QVCaptureRenderParam crp);

    private native int nativeCaptureEngine_DeActiveRE(long captureEngineHandle);

    private native int nativeCaptureEngine_StopRecord(long captureEngineHandle);

    private native int nativeCaptureEngine_PauseRecord(long captureEngineHandle);

    private native int nativeCaptureEngine_ResumeRecord(long captureEngineHandle);

    private native int nativeCaptureEngine_SetEffect(long captureEngineHandle,
                                                     QVCaptureEffect effect);

    private native int nativeCaptureEngine_StartRecord(long captureEngineHandle,
                                                       QCaptureExportParam captureExportParam);

    private native int nativeCaptureEngine_ProcessData(long captureEngineHandle);

    /**
     * Values stored in WorkThreadTaskItem.nTaskType; this class never queues NONE or RESERVED.
     */
    public static final class TaskType {
        public static final int NONE = 0x1000;
        public static final int ACTIVE_RE = 0x1001;
        public static final int START_RECORD = 0x1002;
        public static final int PROCESS_DATA = 0x1003;
        public static final int RESERVED = 0x1004;
        public static final int STOP_RECORD = 0x1005;
        public static final int PAUSE_RECORD = 0x1006;
        public static final int RESUME_RECORD = 0x1007;
        public static final int SET_EFFECT = 0x1008;
    }
}
