/*
 * Runs editing operates on a background executor against one engine and keeps their undo and redo
 * history in a main stack plus backup stacks looked up by key. Requests such as submitOperate,
 * undo and redo queue a task that picks a stack and an operate and hands them to handleOperate.
 * handleOperate executes, undoes or redoes the operate, reports undo and redo counts, may queue a
 * follow-up resize, notifies data and player listeners, waits for main-thread work listeners, and
 * then may save a duplicate of the storyboard. The worker thread and the main thread meet through
 * operateLock and operateFinished, which handleOperate resets after every operate. release uses
 * queueLock and workerActive to wait for a final clearing task, and currentKey picks the backup
 * stack that cache operates go to, with an empty key meaning none.
 */
package com.dordeno.mobile.engine.work;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.effect.EffectCreateOperate;
import project.util.ProjectManager;
import app.media3.AppLogger;
import app.media3.SizeUtil;

import executor.OperateExecutor;
import executor.WorkTask;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.work.operate.BaseCacheOperate;

import player.ResizeOperate;

import engine.operate.ObserverOperate;
import engine.operate.SeekOperate;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jallarix.engine.storyboard.QStoryboard;

public class QEEngineWorker implements IEngineWorker {
    public static final String TAG = "EngineWorker";
    public IEngine engine;
    /**
     * normal executes an operate and may push it onto its stack, redo executes it again without
     * pushing, and undo calls restore instead; notifyDequeCounts also branches on this value.
     */
    public enum EngineWorkType {
        normal,
        undo,
        redo
    }

    /**
     * Every request that touches the stacks runs as a task on this executor; release sets it to
     * null, after which those requests queue nothing.
     */
    public OperateExecutor executor = new OperateExecutor();
    /**
     * When this is null or has no player, handleOperate skips both the resize check and the player
     * refresh.
     */
    public PlayerRefreshListener playerRefreshListener;
    // DequeCount更新监听器
    public IDequeCountListener dequeCountListener;
    // 备份队列 <String, PeriodParser> String表示备份key
    public ConcurrentHashMap<String, PeriodParser> backupStacks = new ConcurrentHashMap<>();
    // 当前栈key
    public String currentKey = "";
    /**
     * Posts work listeners to the main thread; release nulls it, which also lets
     * awaitOperateFinished stop waiting.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let listeners be added or cleared from other threads while a task
     * iterates them; adding the same listener twice makes it run twice.
     */
    public CopyOnWriteArrayList<EngineWorkListener> workListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<EngineRefreshDataListener> refreshDataListeners = new CopyOnWriteArrayList<>();
    /**
     * Shared scratch buffer that describeOperate empties and refills for each log line.
     */
    public StringBuilder logBuilder = new StringBuilder();
    /**
     * Handshake between the worker and the main thread: the posted listener runnable sets
     * operateFinished to true, and handleOperate resets it to false at its end.
     */
    public final ReentrantLock operateLock = new ReentrantLock();
    public final Condition operateCondition = operateLock.newCondition();
    public AtomicBoolean operateFinished = new AtomicBoolean(false);
    /**
     * Used only around release: workerActive becomes true once the clearQueue task has run, and
     * awaitQueueIdle waits on queueCondition for that.
     */
    public final ReentrantLock queueLock = new ReentrantLock();
    public final Condition queueCondition = queueLock.newCondition();
    public AtomicBoolean workerActive = new AtomicBoolean(false);
    /**
     * Last real storyboard size seen by the resize check; if this or refreshedSize is empty,
     * handleOperate assumes the size changed and does not store the new one.
     */
    public VeMSize engineSize = new VeMSize();
    /**
     * Last screen size that playerRefreshListener.calcScreenSize produced for the storyboard size.
     */
    public VeMSize refreshedSize = new VeMSize();
    /**
     * Passed unchanged to each ResizeOperate; only setSizes writes it.
     */
    public VeMSize outputSize = new VeMSize();

    // 主栈
    public PeriodParser mainStack = new PeriodParser();
    /**
     * Handed to each ResizeOperate; null after resetSpecialBizPort.
     */
    public IQEWorkSpace.SpecialBizPort specialBizPort;
    /**
     * Given to every operate before it runs and used to save storyboard copies; release sets it to
     * null.
     */
    public WorkSpaceApi workSpaceApi;

    public QEEngineWorker(IEngine param) {
        engine = param;
    }

    /**
     * Condition.signalAll must be called with the lock held, otherwise it throws
     * IllegalMonitorStateException, so the signal sits between lock and unlock.
     */
    public final void signalOperate() {
        try {
            operateLock.lock();
            try {
                operateCondition.signalAll();
            } finally {
                operateLock.unlock();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Wakes awaitQueueIdle under the same locking rule as signalOperate.
     */
    public final void signalQueue() {
        try {
            queueLock.lock();
            try {
                queueCondition.signalAll();
            } finally {
                queueLock.unlock();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Empties each backup stack but keeps its map entry; the null check covers an entry removed
     * between reading the keys and the lookup.
     */
    public final void clearAllStacks() {
        Set<String> keySet = backupStacks.keySet();
        for (String key: keySet) {
            PeriodParser stack = backupStacks.get(key);
            if (stack != null) {
                stack.clear();
            }
        }
    }

    /**
     * Runs one operate on the calling task thread, in this order: counts, execution, resize check,
     * listeners, save, then multi-step completion. The stages after execution run even when
     * execution failed. currentKey is the stack key used for count reporting, unregisterKey is
     * recorded on a push or removed on a backup undo, and justExecute asks to return to main-stack
     * mode after success.
     */
    public final void handleOperate(String currentKey, PeriodParser stack, BaseOperate operate, EngineWorkType workType,
                               String unregisterKey,
                               boolean justExecute) {
        // Counts go out before execution as if the operate will be pushed; a backup operate never
        // adds to them, even though it can be undone.
        boolean isBackupOperate = operate instanceof BackupOperate;
        boolean canRevert = operate.canUndo();
        if (isBackupOperate) {
            canRevert = false;
        }
        notifyDequeCounts(currentKey, justExecute, canRevert, workType, operate.canUndo());
        long start = System.currentTimeMillis();
        AppLogger.log(TAG, "------------------EngineWork-------------------");
        boolean executeSucceed = false;
        try {
            AppLogger.log(TAG, describeOperate(operate, workType) + " start");
            executeSucceed = executeOperate(stack, operate, workType, unregisterKey);
            Log.d("EngineWorker", "-handleOperate-success=" + executeSucceed);

            // A successful normal operate on the main stack (empty key) empties every backup
            // stack, and registerBackup and submitOperate both take this path.
            if (workType == EngineWorkType.normal && TextUtils.isEmpty(currentKey)) {
                // 主栈操作成功后，备份栈操作需要清空
                if (executeSucceed) {
                    clearAllStacks();
                }
            }

            // justExecute is true only when undo fell back to the main stack, so a successful
            // fallback undo leaves backup mode.
            if (executeSucceed && justExecute) {
                setCurrentKey("", false);
            }

            // On failure the counts are sent again without the expected push; for example a main
            // undo size of 3 is first reported as 4, then corrected to 3.
            if (!executeSucceed) {
                notifyDequeCounts(currentKey, justExecute, false, workType, operate.canUndo());
            }
        } catch (Throwable e) {
            Log.e(TAG, "------------------EngineWork-------Exception------", e);
            e.printStackTrace();
        }

        // 播放器窗口变更了、刷新播放器
        long playerStart = System.currentTimeMillis();
        String operateName = operate.getClass().getSimpleName();
        String logMsg = operateName + "-" + workType + " success=" + executeSucceed +
                ":engine cost " + (playerStart - start) + "ms";
        // A seek never triggers a resize.
        boolean isSeekOperate = operate instanceof SeekOperate;
        boolean resizeAllowed = !isSeekOperate;
        boolean noPlayer = playerRefreshListener == null || playerRefreshListener.getPlayer() == null;
        try {
            // 播放器窗口变更了、刷新播放器
            if (!(operate instanceof BaseCacheOperate)
                    && !(operate instanceof EffectCreateOperate)
                    && operate.modifiesProject()
                    && null != engine
                    && operate.needCheckResize() && null != playerRefreshListener && resizeAllowed && !operate.skipPlayerResize() && !noPlayer) {
                // The listener maps the real storyboard size to a screen size; the local
                // engineSize holds that screen size and shadows the field of the same name.
                VeMSize engineRealSize = ProjectManager.getStoryboardSize(engine.getStoryboard());
                VeMSize engineSize = playerRefreshListener.calcScreenSize(engineRealSize);
                boolean isChanged = true;
                VeMSize oldRefreshedSize = null;
                VeMSize oldEngineSize = null;
                // If either stored size is empty, the old sizes are copied (0x0 for a null field),
                // the fields are left as they are and a change is assumed, so a resize is queued
                // for as long as they stay empty.
                if (SizeUtil.isSizeEmpty(refreshedSize) || SizeUtil.isSizeEmpty(this.engineSize)) {
                    if (refreshedSize != null) {
                        oldRefreshedSize = new VeMSize(refreshedSize.width, refreshedSize.height);
                    } else {
                        oldRefreshedSize = new VeMSize(0, 0);
                    }
                    if (this.engineSize != null) {
                        oldEngineSize = new VeMSize(this.engineSize.width, this.engineSize.height);
                    } else {
                        oldEngineSize = new VeMSize(0, 0);
                    }
                } else {
                    // Otherwise the old values are copied first and the fields take the new sizes,
                    // and a change means either pair differs; if both the stored screen and real
                    // sizes equal the new ones, no resize is queued.
                    oldRefreshedSize = new VeMSize(refreshedSize.width, refreshedSize.height);
                    oldEngineSize = new VeMSize(this.engineSize.width, this.engineSize.height);
                    this.refreshedSize = engineSize;
                    this.engineSize = engineRealSize;
                    boolean oldRefreshedSizeChanged = SizeUtil.isSizeChanged(oldRefreshedSize, engineSize);
                    boolean oldEngineSizeChanged = SizeUtil.isSizeChanged(oldEngineSize, this.engineSize);
                    if (!oldRefreshedSizeChanged && !oldEngineSizeChanged) {
                        isChanged = false;
                    }
                }
                // A ResizeOperate never queues another resize, and neither does the last step of a
                // multi-step operate; submitOperate queues the resize on the executor instead of
                // running it here.
                if (isChanged && !(operate instanceof ResizeOperate)
                        && !(operate.isMultiStep() && operate.isLastStep())) {
                    ResizeOperate resizeOperate = new ResizeOperate(specialBizPort, engineRealSize, oldEngineSize, engineSize, oldRefreshedSize, outputSize, operate.createRefreshEvent(engine).seekTime);
                    submitOperate(resizeOperate);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 结束播放器刷新
        long playerEnd = System.currentTimeMillis();
        logMsg += ",player cost " + (playerEnd - playerStart) + "ms,";

        // Data listeners run synchronously on this worker thread; seek and observer operations
        // skip them, and backup operations reach them only on their last step.
        // The same last-step rule also gates the main-thread listeners and the save below.
        boolean lastStep = !(operate instanceof BackupOperate) || operate.isLastStep();
        boolean isObserver = operate instanceof ObserverOperate;
        if (lastStep && !isSeekOperate && !isObserver) {
            notifyRefreshListeners(operate);
            Log.d("EngineWorker", "-handleOperate-onCallbackMainThread=" + executeSucceed);
        }

        try {
            // The player refresh is not gated on success or lastStep: each project-changing
            // operate other than cache and effect-create ones sends its event straight from this
            // thread.
            if (!(operate instanceof BaseCacheOperate) && !(operate instanceof EffectCreateOperate) && operate.modifiesProject() && null != engine) {
                if (playerRefreshListener != null) {
                    PlayerRefreshListener.RefreshEvent eventType = operate.buildRefreshEvent(engine);
                    playerRefreshListener.onRefresh(eventType);
                    Log.d("EngineWorker", "-handleOperate-onRefreshPlayer eventtype=" + eventType);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        long refreshEnd = System.currentTimeMillis();
        // The second player cost runs from playerStart to refreshEnd, so it also covers the data
        // listeners and the player refresh.
        logMsg += ",player cost " + (refreshEnd - playerStart) + "ms," ;

        // The worker blocks until the main-thread listeners have run, so the copy saved below is
        // taken only afterwards.
        if (lastStep) {
            // If mainHandler is null nothing is posted, and the wait loop exits at once instead of
            // blocking.
            onWorkModified(operate);
            Log.d("EngineWorker", "-handleOperate-onCallbackMainThread=" + executeSucceed);
            awaitOperateFinished();
        }

        // 回调线程完成
        long callbackEnd = System.currentTimeMillis();
        logMsg += ",notify cost " + (callbackEnd - refreshEnd) + "ms,";

        try {
            boolean isCache = operate instanceof BaseCacheOperate;
            boolean isEffectCreate = operate instanceof EffectCreateOperate;
            // Saving needs the same exclusions as the player refresh plus lastStep; an undoable
            // operate always saves, and any other saves unless skipSave is true.
            if (!(isCache || isEffectCreate) && lastStep && operate.modifiesProject() && null != engine) {
                boolean canUndo = operate.canUndo();
                boolean shouldSave = (canUndo || !operate.skipSave());
                if (shouldSave) {
                    if (engine.getStoryboard() != null) {
                        // The live storyboard is duplicated into a fresh copy and only the copy
                        // goes to saveStoryboard, async or not as the operate asks; a nonzero
                        // duplicate result counts as failure, and that copy is released with
                        // unInit.
                        QStoryboard copyStoryboard = new QStoryboard();
                        int duplicateResult = engine.getStoryboard().duplicate(copyStoryboard);
                        if (duplicateResult == 0) {
                            workSpaceApi.saveStoryboard(copyStoryboard, operate.needSaveAsync());
                        } else {
                            copyStoryboard.unInit();
                        }

                        long dupEnd = System.currentTimeMillis();
                        logMsg += ", duplicate save storyboard cost " + (dupEnd - callbackEnd) + "ms,";
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Completion hook for the last step of a project-changing multi-step operate; any
            // exception it throws is swallowed.
            if (operate.modifiesProject() && operate.isMultiStep() && operate.isLastStep()) {
                operate.onAllStepsDone();
            }
        } catch (Throwable e) {

        }
        AppLogger.log(TAG, logMsg);
        // Resets the handshake so the next operate's awaitOperateFinished waits again instead of
        // returning at once.
        operateFinished.set(false);
    }

    /**
     * Empties and refills the shared logBuilder; for example, a SeekOperate undo gives
     * "SeekOperate,type=undo".
     */
    public final String describeOperate(BaseOperate operate, EngineWorkType workType) {
        logBuilder.delete(0, logBuilder.length());
        logBuilder.append(operate.getClass().getSimpleName());
        logBuilder.append(",type=");
        logBuilder.append(workType);
        return logBuilder.toString();
    }

    /**
     * Looks the key up in the main stack only and returns null when no operate there matches.
     */
    public QStoryboard getStoryboard(String stackKey) {
        if (mainStack != null) {
            BaseOperate operate = mainStack.findOperate(stackKey);
            if (operate != null) {
                return operate.getStoryboard();
            }
        }
        return null;
    }

    /**
     * Passes no unregisterKey, so operates pushed through here carry a null key; justFreeze
     * becomes handleOperate's justExecute.
     */
    public final void dispatchOperate(final String key, final PeriodParser stack, final BaseOperate operate, final EngineWorkType workType, final boolean justFreeze) {
        handleOperate(key, stack, operate, workType, null, justFreeze);
    }

    /**
     * The key is kept only when it is non-empty and isRemove is true, and any other call resets to
     * main-stack mode. For example, opening "A" sets "A" and closing "A" sets "". The listener is
     * told in every case.
     */
    public final void setCurrentKey(String key, boolean isRemove) {
        if (TextUtils.isEmpty(key) || !isRemove) {
            currentKey = "";
        } else {
            currentKey = key;
        }
        if (dequeCountListener != null) {
            dequeCountListener.onWorkChanged(currentKey);
        }
    }

    // 处理操作
    public final boolean executeOperate(final PeriodParser stack, final BaseOperate operate, EngineWorkType type, String unregisterKey) throws CloneNotSupportedException {
        // A null stack, such as a cache operate sent to an unknown backup key, fails without
        // running anything.
        if (stack == null) {
            return false;
        }
        operate.setWorkSpace(workSpaceApi);
        boolean executeSucceed = true;
        switch (type) {
            case normal:
                // Only a successful undoable normal operate is pushed, together with
                // unregisterKey, so a backup operate can later be found or removed by its key.
                executeSucceed = operate.execute(engine);
                if (operate.canUndo() && type == EngineWorkType.normal) {
                    if (executeSucceed) {
                        stack.push(operate, unregisterKey);
                    }
                }
                if (!executeSucceed && type == EngineWorkType.redo) {
                    stack.onRedoFailed();
                }
                break;
            case redo:
                executeSucceed = operate.execute(engine);
                if (!executeSucceed && type == EngineWorkType.redo) {
                    stack.onRedoFailed();
                }
                break;
            case undo:
                // Undo restores rather than executes. A successfully undone backup operate removes
                // its backup by unregisterKey and reports main-stack counts alone (empty tag, no
                // adjustment), while other operates only report a failure to the stack.
                executeSucceed = operate.restore(engine);
                if (operate instanceof BackupOperate) {
                    if (executeSucceed) {
                        // 备份栈只需要执行成功后清理自己
                        stack.removeBackup(unregisterKey);
                        notifyDequeCounts("", false, false, EngineWorkType.normal, false);
                    }
                } else {
                    if (!executeSucceed) {
                        stack.onUndoFailed();
                    }
                }
                break;
        }
        AppLogger.log(TAG, "Engine work down,type = " + type + (executeSucceed ? "success" : "failed") + ",supportUndo=" + (operate.canUndo() && executeSucceed) + ",undoSize=" + stack.getUndoSize() + ",redoSize=" + stack.getRedoSize());
        return executeSucceed;
    }

    /**
     * The loop re-checks after each wakeup, so a spurious wakeup does not end the wait. The wait
     * ends when the main-thread runnable sets operateFinished, or when release has nulled
     * mainHandler and signalled. An interrupt is printed and the method returns, with the lock
     * released by finally.
     */
    public final void awaitOperateFinished() {
        try {
            operateLock.lock();
            try {
                while (!operateFinished.get() && mainHandler != null) {
                    operateCondition.await();
                }
            } finally {
                operateLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits at most once, and only while workerActive is false and the executor reports active
     * tasks; the clearQueue task queued by release sets workerActive and signals to end the wait.
     */
    public final void awaitQueueIdle() {
        try {
            queueLock.lock();
            try {
                // 队列未清空且仍有任务在执行时等待
                if (!workerActive.get() && executor.getActiveCount() > 0) {
                    queueCondition.await();
                }
            } finally {
                queueLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 监听操作完成并分发
    public final void onWorkModified(final BaseOperate operate) {
        // With no mainHandler nothing is posted and operateFinished stays false;
        // awaitOperateFinished then stops only because its loop also checks mainHandler.
        if (mainHandler != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (EngineWorkListener listener: workListeners) {
                        listener.onWorkDone(operate);
                    }
                    // 主线程回调完成后，开始后台线程写入时间轴文件
                    operateFinished.set(true);
                    signalOperate();
                }
            };
            mainHandler.post(runnable);
        }
    }

    /**
     * Called directly on the task thread, not posted, so every data listener returns before the
     * player refresh starts.
     */
    public final void notifyRefreshListeners(final BaseOperate operate) {
        for (EngineRefreshDataListener listener: refreshDataListeners) {
            listener.onRefreshData(operate);
        }
    }

    /**
     * Counts start from the main stack; with a known backup key the backup's undo size is added
     * and its redo size replaces the main one. isNormal is the operate's canUndo, and for an
     * undoable normal operate with canRevert one is added for the coming push and redo drops to
     * zero. Example: main undo 3 and redo 1, backup "A" undo 2 and redo 0, normal undoable operate
     * on "A" gives undo 3+2+1=6 and redo 0.
     */
    public final void notifyDequeCounts(final String undoTag, final boolean justFreeze, boolean canRevert, EngineWorkType type, boolean isNormal) {
        int undoCount = mainStack.getUndoSize();
        int redoCount = mainStack.getRedoSize();

        switch (type) {
            case normal:
                if (!TextUtils.isEmpty(undoTag)) {
                    // 如果operateType在undoStack中存在，则添加undoStack对应的undo/redo 值
                    PeriodParser stack = backupStacks.get(undoTag);
                    if (stack != null) {
                        undoCount += stack.getUndoSize();
                        redoCount = stack.getRedoSize();
                    }
                }
                if (type == EngineWorkType.normal) {
                    if (isNormal) {
                        undoCount += canRevert ? 1 : 0;
                        if (canRevert) {
                            redoCount = 0;
                        }
                    }
                }
                break;
            case undo:
                if (!TextUtils.isEmpty(undoTag)) {
                    // 如果operateType在undoStack中存在，则添加undoStack对应的undo/redo 值
                    PeriodParser stack = backupStacks.get(undoTag);
                    if (stack != null) {
                        undoCount += stack.getUndoSize();
                        // During undo the main redo count is kept only when justFreeze and
                        // canRevert are both true; otherwise the backup's redo size replaces it.
                        if (!justFreeze || !canRevert) {
                            redoCount = stack.getRedoSize();
                        }
                    }
                }
                break;
            case redo:
                if (!TextUtils.isEmpty(undoTag)) {
                    // 如果operateType在undoStack中存在，则添加undoStack对应的undo/redo 值
                    PeriodParser stack = backupStacks.get(undoTag);
                    if (stack != null) {
                        undoCount += stack.getUndoSize();
                        redoCount = stack.getRedoSize();
                    }
                }
                break;
        }
        if (dequeCountListener != null) {
            dequeCountListener.onCountChanged(undoCount, redoCount);
        }
    }

    /**
     * True while the executor's queue holds any task.
     */
    public boolean hasPendingTasks() {
        return !executor.getQueue().isEmpty();
    }

    /**
     * Order matters: mark the worker inactive, prepare the executor, queue a final task that
     * empties the stacks, shut down, then wait for that task's signal before dropping references.
     */
    public void release() {
        workerActive.set(false);
        try {
            executor.prepareShutdown();
            clearQueue();
            executor.shutdown();
        } catch (Throwable throwable) {

        }
        awaitQueueIdle();
        // From here on, every request that checks executor queues nothing.
        executor = null;
        playerRefreshListener = null;
        dequeCountListener = null;
        if (mainHandler != null) {
            // Dropping pending main-thread callbacks discards any listener runnable not yet run.
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
        // mainHandler must already be null here: a worker blocked in awaitOperateFinished wakes,
        // sees the null handler and leaves its loop instead of waiting again.
        signalOperate();
        workSpaceApi = null;
        engine = null;
    }

    public void resetSpecialBizPort() {
        specialBizPort = null;
    }

    /**
     * Shared by openBackupStack (isInsert true) and closeBackupStack (false), and an empty key is
     * ignored. Opening creates the stack if absent, and both paths clear it, so an opened backup
     * starts empty and a closed one keeps its map entry but no history.
     */
    public final void dispatchBackupTask(final String key, final boolean isInsert) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(key)) {
                        if (isInsert) {
                            if (!backupStacks.containsKey(key)) {
                                backupStacks.put(key, new PeriodParser());
                            }
                        }
                        PeriodParser stack = backupStacks.get(key);
                        // 先强制清空备份栈
                        if (stack != null) {
                            stack.clear();
                        }
                        // Closing resets currentKey to empty. When that stack exists, the counts
                        // include it after clearing, so redo drops to zero and undo equals the
                        // main stack's.
                        setCurrentKey(key, isInsert);
                        notifyDequeCounts(key, false, false, EngineWorkType.normal, false);
                    }
                }
            });
        }
    }

    public void clearWorkListeners() {
        workListeners.clear();
    }

    public void setPlayerRefreshListener(PlayerRefreshListener playerRefreshListener) {
        this.playerRefreshListener = playerRefreshListener;
    }

    /**
     * 设置源尺寸
     */
    public void setSizes(int engineWidth, int engineHeight, int refreshedWidth, int refreshedHeight, int ouputWidth, int outputHeight) {
        // Writes into the existing size objects; once the engine and refreshed sizes are
        // non-empty, handleOperate compares against them instead of assuming a change.
        engineSize.width = engineWidth;
        engineSize.height = engineHeight;
        refreshedSize.width = refreshedWidth;
        refreshedSize.height = refreshedHeight;
        outputSize.width = ouputWidth;
        outputSize.height = outputHeight;
    }

    public void setSpecialBizPort(IQEWorkSpace.SpecialBizPort specialBizPort) {
        this.specialBizPort = specialBizPort;
    }

    public void setWorkSpaceApi(@NonNull WorkSpaceApi workSpaceApi) {
        this.workSpaceApi = workSpaceApi;
    }

    @Override
    public void setDequeCountListener(IDequeCountListener dequeCountListener) {
        this.dequeCountListener = dequeCountListener;
    }

    @Override
    public void openBackupStack(final String key) {
        dispatchBackupTask(key, true);
    }

    /**
     * Finds the operate recorded under the key on the main stack and undoes it there with the key
     * as unregisterKey, so a successful backup undo removes that backup; an empty or unknown key
     * does nothing.
     */
    @Override
    public void back2Backup(final String key) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    Log.e(TAG, "back2Backup:" + key);
                    PeriodParser stack = mainStack;
                    BaseOperate operate = null;
                    if (!TextUtils.isEmpty(key)) {
                        operate = stack.findOperate(key);
                    }
                    if (operate != null) {
                        handleOperate("", stack, operate, EngineWorkType.undo, key, false);
                    }
                }
            });
        }
    }

    /**
     * Cache operates go only to the current backup stack. With no current key the operate is
     * dropped, and an unknown key makes execution fail on the null stack. handleOperate skips the
     * resize, player refresh and save for cache operates.
     */
    @Override
    public void pushCacheOperate(final BaseCacheOperate operate) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(currentKey)) {
                        PeriodParser stack = backupStacks.get(currentKey);
                        dispatchOperate(currentKey, stack, operate, EngineWorkType.normal, false);
                    }
                }
            });
        }
    }

    /**
     * Runs a BackupOperate carrying the key as a normal main-stack operate; it adds nothing to the
     * reported counts, and a successful run empties every backup stack like any other main-stack
     * normal operate.
     */
    @Override
    public void registerBackup(final String key) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    Log.e(TAG, "registerBackup:" + key);
                    BackupOperate backupOperate = new BackupOperate(key);
                    PeriodParser stack = mainStack;
                    handleOperate("", stack, backupOperate, EngineWorkType.normal, key, false);
                }
            });
        }
    }

    /**
     * Only the main stack's record is dropped; backupStacks is left unchanged.
     */
    @Override
    public void unregisterBackup(final String key) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    Log.e(TAG, "unregisterBackup:" + key);
                    if (mainStack != null) {
                        mainStack.unregisterBackup(key);
                    }
                }
            });
        }
    }

    /**
     * A non-empty key must name an existing backup stack, or nothing happens, not even a count
     * update. When that stack, or the main stack for an empty key, has nothing to undo, the main
     * stack's top is undone with justFreeze true, which returns to main-stack mode on success.
     * With nothing there either, the counts are sent again and the task ends.
     */
    @Override
    public void undo(final String key) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    BaseOperate operate = null;
                    PeriodParser stack = mainStack;
                    if (!TextUtils.isEmpty(key)) {
                        stack = backupStacks.get(key);
                        if (stack == null) {
                            return;
                        }
                        operate = stack.getUndoOperate();
                    }
                    if (operate == null) {
                        operate = mainStack.getUndoOperate();
                        if (operate == null) {
                            notifyDequeCounts(key, false, false, EngineWorkType.normal, true);
                            return;
                        }
                        stack = mainStack;
                        dispatchOperate(key, stack, operate, EngineWorkType.undo, true);
                    } else {
                        dispatchOperate(key, stack, operate, EngineWorkType.undo, false);
                    }
                }
            });
        }
    }

    @Override
    public void closeBackupStack(String key) {
        dispatchBackupTask(key, false);
    }

    /**
     * Does not drain the executor queue; it queues a task that empties the main stack, empties and
     * removes every backup stack, then marks the worker active and wakes awaitQueueIdle.
     */
    @Override
    public void clearQueue() {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    // 清空主栈
                    mainStack.clear();
                    // 清空所有备份栈
                    clearAllStacks();
                    // Entries go only after their contents are cleared, so later requests with old
                    // keys find no stack.
                    backupStacks.clear();
                    workerActive.set(true);
                    signalQueue();
                }
            });
        }
    }

    /**
     * Unlike undo there is no fallback: a missing backup stack ends the task silently, and an
     * empty redo history only sends the counts again.
     */
    @Override
    public void redo(final String key) {
        if (executor != null) {
            executor.execute(new WorkTask() {
                @Override
                public void run() {
                    PeriodParser stack = mainStack;
                    BaseOperate operate = null;
                    if (!TextUtils.isEmpty(key)) {
                        stack = backupStacks.get(key);
                    }
                    if (stack == null) {
                        return;
                    }
                    operate = stack.getRedoOperate();
                    if (operate == null) {
                        notifyDequeCounts(key, false, false, EngineWorkType.normal, true);
                        return;
                    }
                    dispatchOperate(key, stack, operate, EngineWorkType.redo, false);
                }
            });
        }
    }

    /**
     * Null listeners are ignored; duplicates are not checked.
     */
    public void addRefreshDataListener(EngineRefreshDataListener dataListener) {
        if (dataListener == null) {
            return;
        }
        refreshDataListeners.add(dataListener);
    }

    public void addWorkListener(EngineWorkListener workListener) {
        if (workListener == null) {
            return;
        }
        this.workListeners.add(workListener);
    }

    /**
     * Uses an empty key, so counts come from the main stack alone and a successful run also
     * empties every backup stack.
     */
    @Override
    public void submitOperate(final BaseOperate operate) {
        if (executor != null) {
            executor.execute(new WorkTask(operate) {
                @Override
                public void run() {
                    // 强制push到主栈
                    PeriodParser stack = mainStack;
                    dispatchOperate("", stack, operate, EngineWorkType.normal, false);
                }
            });
        }
    }
}
