/*
 * Base for every edit operation given to the engine worker. Subclasses supply the forward step
 * (executeSimple), the undo step (executeComplex) and the modify list and refresh event that
 * describe a change. The final methods execute and restore wrap those steps. For an operation that
 * needs both a storyboard and an engine rebuild, they swap whole storyboard copies between the
 * workspace and the storyboard field once it has run. getModifyList and buildRefreshEvent read the
 * succeeded and applied flags those two calls set, so they come after them. release and
 * releaseBackup free the held storyboards.
 */
package com.dordeno.mobile.engine.work;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.EngineFacade;
import app.clip.LayerInfo;
import jallarix.engine.storyboard.QStoryboard;

/**
 * 所有编辑操作的基类，用于封装每一个编辑操作
 */
public abstract class BaseOperate {

    /**
     * Result of the latest execute or restore; getModifyList returns null while it is false.
     */
    public boolean succeeded = false;

    /**
     * Within this class it is set true on entering execute and false on entering restore, so it
     * marks which direction ran last rather than work in progress.
     */
    public boolean busy;

    /**
     * Set after the first execute, whatever its result, and never cleared here. From then on a
     * rebuild-type operation takes the storyboard swap path instead of executeSimple or
     * executeComplex.
     */
    public boolean applied = false;

    /**
     * 执行前的字幕组
     */
    public QStoryboard storyboard = null;

    /**
     * Receives the swapped-in storyboard, so it must be set before a redo or undo reaches the swap
     * path; release clears it.
     */
    public WorkSpaceApi workSpace = null;

    public boolean forceRefresh = false;

    /**
     * Storyboard displaced by the last swap: the engine's live one on redo, the previously held
     * one on undo. Only releaseBackup frees it.
     */
    public QStoryboard backupStoryboard = null;

    /**
     * Written into every event that buildRefreshEvent returns.
     */
    public int bizPlayerFrom = 1;

    public String name = "";

    public QEEngineWorker.EngineWorkType workType = QEEngineWorker.EngineWorkType.normal;

    public void setBizPlayerFrom(int bizPlayerFrom) {
        this.bizPlayerFrom = bizPlayerFrom;
    }

    public int getBizPlayerFrom() {
        return bizPlayerFrom;
    }

    /**
     * 执行操作：由 execute 调用（首次执行与不需要替换字幕组的重做）
     */
    public abstract boolean executeSimple(IEngine mClipManager) throws CloneNotSupportedException;

    /**
     * 撤销操作：不需要替换字幕组时，由 restore 调用
     */
    public abstract boolean executeComplex(IEngine mClipManager) throws CloneNotSupportedException;

    public abstract List<Modify> createModifies();

    public abstract PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine mClipManager);

    public String getName2() {
        return name;
    }

    public String getClassName() {
        return getClass().getName();
    }

    public boolean canUndo() {
        return true;
    }

    public boolean canRedo() {
        return true;
    }

    public WorkSpaceApi getWorkSpace() {
        return workSpace;
    }

    public void setWorkSpace(WorkSpaceApi workSpace) {
        this.workSpace = workSpace;
    }

    /**
     * 返回这个操作执行前，工程内关联的字幕组、
     * 注意：不要修改
     */
    public QStoryboard getStoryboard() {
        return storyboard;
    }

    public boolean needsStoryboard() {
        return true;
    }

    public final boolean isSucceeded() {
        return succeeded;
    }

    public final boolean isBusy() {
        return busy;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isDeferred() {
        return false;
    }

    /**
     * 延时执行且不需要重建引擎
     */
    public final boolean isDeferredOnly() {
        return isDeferred() && !needsEngineRebuild();
    }

    public final boolean isApplied() {
        return applied;
    }

    /**
     * 是否需要重建引擎
     */
    public abstract boolean needsEngineRebuild();

    /**
     * Frees the held storyboard only when this operation uses one, ignoring any error from unInit.
     * It then drops the workspace and calls onRelease; backupStoryboard is left for releaseBackup.
     */
    public void release() {
        if (needsStoryboard() && storyboard != null) {
            try {
                storyboard.unInit();
            } catch (Throwable ignored) {
            }
        }
        storyboard = null;
        workSpace = null;
        onRelease();
    }

    /**
     * Unlike release, an error from unInit propagates here.
     */
    public void releaseBackup() {
        if (backupStoryboard != null) {
            backupStoryboard.unInit();
        }
        backupStoryboard = null;
    }

    /**
     * Hook for subclasses, called last by release after storyboard and workSpace are cleared.
     */
    public void onRelease() {

    }

    /**
     * 将本操作持有的字幕组的副本设置到工作区，引擎原来的字幕组留作备份（重做）；首次执行时先留下执行前的字幕组，
     * 再由 executeSimple 执行
     */
    public final boolean execute(IEngine clipManager) throws CloneNotSupportedException {
        busy = true;
        // Rebuild-type operations keep full storyboard copies; all others rely on executeSimple
        // alone.
        if (needsStoryboard() && needsEngineRebuild()) {
            if (isApplied()) {
                // A redo needs the state kept by the previous restore; without it the redo fails
                // and the workspace is left untouched.
                if (storyboard == null) {
                    succeeded = false;
                    return false;
                }
                // The live storyboard is replaced just below, so it is kept until releaseBackup
                // frees it.
                backupStoryboard = clipManager.getStoryboard();
                // Snapshot of the state before this redo; it becomes the held storyboard so
                // restore can swap it back in.
                QStoryboard oldCopy = copyStoryboard(clipManager.getStoryboard());
                QStoryboard srcCopy = copyStoryboard(storyboard);

                // The workspace gets a fresh copy, not the held object, so the held storyboard can
                // be copied again on the next undo.
                workSpace.setStoryboard(srcCopy);
                // Example: the first run holds copy A of the pre-edit state and executeSimple
                // produces B; undo installs a copy of A and holds a copy of B; this redo installs
                // a copy of B and holds a copy of A again.
                this.storyboard = oldCopy;
                succeeded = true;
                return true;
            }
            // 执行前的字幕组, which restore swaps back in.
            storyboard = copyStoryboard(clipManager.getStoryboard());
        }
        succeeded = executeSimple(clipManager);
        // Set after the first run, so executeSimple can tell a first run (isApplied false) from a
        // redo.
        applied = true;
        return succeeded;
    }

    /**
     * Builds a new storyboard on the engine from EngineFacade and fills it through from.duplicate;
     * from must not be null. Each storyboard this class installs in the workspace or keeps in
     * storyboard is made here.
     */
    public QStoryboard copyStoryboard(QStoryboard from) {
        QStoryboard res = new QStoryboard();
        res.init(EngineFacade.getQEngine(), null);
        res.setProperty(16405, Boolean.TRUE);
        from.duplicate(res);
        return res;
    }

    /**
     * Returns null unless the last execute or restore succeeded. Once a rebuild-type operation has
     * run, the whole storyboard has changed, so the list is a fixed reload pair: an effect reload
     * and a clip reload with no clips. Otherwise createModifies decides.
     */
    public final List<Modify> getModifyList() {
        if (!isSucceeded()) {
            return null;
        }
        if (isApplied() && needsStoryboard() && needsEngineRebuild()) {
            List<Modify> modifyList = new ArrayList<>();
            modifyList.add(new EffectModify());
            modifyList.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
            return modifyList;
        } else {
            return createModifies();
        }
    }

    /**
     * Mirrors getModifyList: a rebuild-type operation that has run yields a TYPE_REBUILD event.
     * Otherwise createRefreshEvent must return a non-null event, since bizPlayerFrom is written
     * into it.
     */
    public final PlayerRefreshListener.RefreshEvent buildRefreshEvent(IEngine clipManager) {
        if (isApplied() && needsStoryboard() && needsEngineRebuild()) {
            PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
            event.bizPlayerFrom = bizPlayerFrom;
            return event;
        } else {
            PlayerRefreshListener.RefreshEvent event = createRefreshEvent(clipManager);
            event.bizPlayerFrom = bizPlayerFrom;
            return event;
        }
    }

    /**
     * 已执行过的操作把持有的字幕组的副本设置回工作区；不需要替换字幕组时由 executeComplex 撤销
     */
    public final boolean restore(IEngine clipManager) throws CloneNotSupportedException {
        // Cleared first, even when the undo then fails.
        busy = false;
        if (needsEngineRebuild() && needsStoryboard() && isApplied()) {
            if (storyboard == null) {
                succeeded = false;
                return false;
            }
            QStoryboard oldCopy = copyStoryboard(clipManager.getStoryboard());
            // The held storyboard becomes the backup and a copy of it is installed; the current
            // state is copied into storyboard so the next redo can swap it back.
            QStoryboard copy = copyStoryboard(this.backupStoryboard = storyboard);
            workSpace.setStoryboard(copy);
            this.storyboard = oldCopy;
            succeeded = true;
            return true;
        }
        // Operations that are not rebuild-type, or have not yet been applied, undo through the
        // subclass.
        succeeded = executeComplex(clipManager);
        return succeeded;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRefreshable() {
        return true;
    }

    /**
     * Whether the operation changes the project: only then does the worker check the player size,
     * refresh the player and save.
     */
    public boolean modifiesProject() {
        return true;
    }

    public boolean needCheckResize() {
        return true;
    }

    public boolean skipPlayerResize() {
        return false;
    }

    /**
     * A multi-step operation runs as several operations; the worker waits for the last step to
     * notify listeners, save and call onAllStepsDone.
     */
    public boolean isMultiStep() {
        return false;
    }

    /**
     * A single-step operation is its own last step.
     */
    public boolean isLastStep() {
        return true;
    }

    public void onAllStepsDone() {
    }

    public boolean needSaveAsync() {
        return true;
    }

    /**
     * Lets an operation that cannot be undone skip the save that follows it.
     */
    public boolean skipSave() {
        return false;
    }

    /**
     * One change reported to listeners; position stays 0 unless a caller sets it.
     */
    public static class Modify {
        public ModifyType type;
        public int position;

        public Modify(ModifyType type) {
            this.type = type;
        }
    }

    public static class EffectModify extends Modify {

        public List<EffectDataModel> effectList;
        public int index = 0;

        @Deprecated
        public EffectModify(ModifyType type, List<EffectDataModel> effectList) {
            super(type);
            this.effectList = effectList;
        }

        public EffectModify(ModifyType type, int index, List<EffectDataModel> effectList) {
            super(type);
            this.index = index;
            this.effectList = effectList;
        }

        /**
         * The reload entry getModifyList uses, with no effect list and index 0.
         */
        public EffectModify() {
            super(ModifyType.MODIFY_TYPE_NEED_RELOAD);
        }
    }

    public static class EffectMapModify extends Modify {

        public HashMap<String, LayerInfo> effectMap;

        public EffectMapModify(HashMap<String, LayerInfo> effectMap) {
            super(ModifyType.MODIFY_TYPE_UPDATE);
            this.effectMap = effectMap;
        }
    }

    public enum ModifyType {
        MODIFY_TYPE_ADD,
        MODIFY_TYPE_DEL,
        MODIFY_TYPE_UPDATE,
        MODIFY_TYPE_SORT,
        MODIFY_TYPE_NEED_RELOAD,
        MODIFY_TYPE_ADD_MULTI,
        MODIFY_TYPE_DEL_MULTI,
        MODIFY_TYPE_UPDATE_MULTI,
        MODIFY_TYPE_SPEECH,
        MODIFY_TYPE_ITEM
    }

    /**
     * targetIndex stays -1 with the two-argument constructor, and neither constructor sets
     * clipIndex.
     */
    public static class ClipModify extends Modify {
        /**
         * Same value as the default targetIndex.
         */
        public static int defaultIndex = -1;

        public List<ClipModelV2> clips;
        public int clipIndex;
        public int targetIndex = -1;

        public ClipModify(ModifyType type, List<ClipModelV2> clips, int targetIndex) {
            super(type);
            this.clips = clips;
            this.targetIndex = targetIndex;
        }

        public ClipModify(ModifyType type, List<ClipModelV2> clips) {
            super(type);
            this.clips = clips;
        }
    }


}
