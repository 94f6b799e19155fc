/*
 * Keeps an effect model and an undo flag behind long chains of one-line forwarding methods. Each
 * chain ends in a default that a subclass can replace at any link. Running an operation clears the
 * flag and undoing sets it, and both chains end in a method that returns true. By default an
 * operation produces no modifies, an effect refresh event, an effect id taken from the model's
 * group (0 without a model), and flags that allow undo and redo, modify the project, refresh the
 * timeline and neither rebuild, resize nor skip saving.
 */
package app.effect;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseEffectOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the effect operations. The worker runs {@link #executeSimple} to apply (redo) and
 * {@link #executeComplex} to undo; each passes along the names the operations override (redo,
 * executeOn, applyToEngine, applyOperate, apply, and undo, undoOn, revertFromEngine, undoOperate,
 * undoOnEngine, executeRedo), so an operation overrides one pair. Modifies, refresh event, ids and
 * flags are passed along the same way. One that needs a rebuild is undone by swapping the
 * storyboard back, as BaseOperate does.
 */
public abstract class EffectOperate extends BaseEffectOperate {

    /**
     * Shared by both setters and every model getter. getType reads its groupId, so a null model
     * yields id 0.
     */
    public EffectDataModel effectDataModel;

    /** Whether the last run was an undo: a run (executeSimple) clears it, undo sets it. */
    public boolean isUndoMode;

    /**
     * The flag is cleared before the redo chain starts, so any override further down the chain
     * already sees isUndo() as false.
     */
    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        isUndoMode = false;
        return redo(engine);
    }

    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        return executeOn(engine);
    }

    public boolean executeOn(IEngine engine) throws CloneNotSupportedException {
        return applyToEngine(engine);
    }

    public boolean applyToEngine(IEngine engine) throws CloneNotSupportedException {
        return applyOperate(engine);
    }

    public boolean applyOperate(IEngine engine) throws CloneNotSupportedException {
        return apply(engine);
    }

    public boolean apply(IEngine engine) throws CloneNotSupportedException {
        // The flag is cleared a second time here. An override of apply that skips super still gets
        // the clear done in executeSimple.
        isUndoMode = false;
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        return undo(engine);
    }

    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        // Set before the undo chain runs, so later links can read isUndo() as true. An override of
        // undo that skips super leaves the flag from the last run.
        isUndoMode = true;
        return undoOn(engine);
    }

    public boolean undoOn(IEngine engine) throws CloneNotSupportedException {
        return revertFromEngine(engine);
    }

    public boolean revertFromEngine(IEngine engine) throws CloneNotSupportedException {
        return undoOperate(engine);
    }

    public boolean undoOperate(IEngine engine) throws CloneNotSupportedException {
        return undoOnEngine(engine);
    }

    public boolean undoOnEngine(IEngine engine) throws CloneNotSupportedException {
        return executeRedo(engine);
    }

    /**
     * Last link of the undo chain. By default undoing succeeds and changes nothing.
     */
    public boolean executeRedo(IEngine engine) throws CloneNotSupportedException {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        return buildUpdateOps();
    }

    public List<BaseOperate.Modify> buildUpdateOps() {
        return getOperations();
    }

    public List<BaseOperate.Modify> getOperations() {
        return buildOperates();
    }

    public List<BaseOperate.Modify> buildOperates() {
        return buildUpdates();
    }

    public List<BaseOperate.Modify> buildUpdates() {
        return createOperates();
    }

    public List<BaseOperate.Modify> createOperates() {
        return getOperates();
    }

    public List<BaseOperate.Modify> getOperates() {
        // A new list is built on each call, so one caller's additions never show up in another
        // call's result.
        return new ArrayList<>();
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        return buildRefreshInfo(engine);
    }

    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        return getRefreshInfo(engine);
    }

    public PlayerRefreshListener.RefreshEvent getRefreshInfo(IEngine engine) {
        return buildRefresh(engine);
    }

    public PlayerRefreshListener.RefreshEvent buildRefresh(IEngine engine) {
        return createRefreshListener(engine);
    }

    public PlayerRefreshListener.RefreshEvent createRefreshListener(IEngine engine) {
        return createRefresh(engine);
    }

    public PlayerRefreshListener.RefreshEvent createRefresh(IEngine engine) {
        return createRefreshInfo(engine);
    }

    public PlayerRefreshListener.RefreshEvent createRefreshInfo(IEngine engine) {
        return getRefreshType(engine);
    }

    public PlayerRefreshListener.RefreshEvent getRefreshType(IEngine engine) {
        // A new event is built on each call. Only its refresh type is set here.
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        return event;
    }

    /**
     * The effect group (track) of the model.
     */
    @Override
    public int getEffectId() {
        return getGroupId();
    }

    public int getGroupId() {
        return getEffectType();
    }

    public int getEffectType() {
        return getType();
    }

    public int getType() {
        // For example, a model with groupId 3 makes getEffectId return 3, and a null model makes
        // it return 0.
        return effectDataModel == null ? 0 : effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return getOperateCode();
    }

    public int getOperateCode() {
        return getRequestCode();
    }

    public int getRequestCode() {
        // The operate type is 0 unless a subclass overrides a link of this chain.
        return 0;
    }

    public EffectDataModel getModel() {
        return getEffectModel();
    }

    public EffectDataModel getEffectModel() {
        return getActiveModel();
    }

    /**
     * Writes the same field as setCurrentModel, so every model getter returns whichever model was
     * set last.
     */
    public void setEffectModel(EffectDataModel model) {
        effectDataModel = model;
    }

    public EffectDataModel getActiveModel() {
        return getCurrentModel();
    }

    public EffectDataModel getCurrentModel() {
        return currentModel();
    }

    public void setCurrentModel(EffectDataModel model) {
        effectDataModel = model;
    }

    public EffectDataModel currentModel() {
        return getTargetModel();
    }

    public EffectDataModel getTargetModel() {
        return effectDataModel;
    }

    public boolean isUndo() {
        return isUndoMode;
    }

    @Override
    public boolean canUndo() {
        return isUndoable();
    }

    public boolean isUndoable() {
        return isReversible();
    }

    public boolean isReversible() {
        return isRevertible();
    }

    public boolean isRevertible() {
        return isRecordable();
    }

    public boolean isRecordable() {
        return hasBackup();
    }

    public boolean hasBackup() {
        return hasAltModel();
    }

    public boolean hasAltModel() {
        return hasNewModel();
    }

    public boolean hasNewModel() {
        // End of the canUndo chain, which reports true unless a subclass overrides one of its
        // links.
        return true;
    }

    @Override
    public boolean canRedo() {
        return isReady();
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public boolean needsEngineRebuild() {
        return needsReload();
    }

    public boolean needsReload() {
        return requiresReload();
    }

    public boolean requiresReload() {
        // False by default, so needsEngineRebuild reports no rebuild unless a subclass overrides a
        // link.
        return false;
    }

    public boolean isMergeable() {
        return canMerge();
    }

    public boolean canMerge() {
        // Ends the isMergeable chain, which starts at a method that is not an override.
        return false;
    }

    @Override
    public boolean modifiesProject() {
        return affectsClipList();
    }

    public boolean affectsClipList() {
        // True by default, so modifiesProject reports that the project is changed.
        return true;
    }

    @Override
    public boolean skipPlayerResize() {
        return keepsPlayerPosition();
    }

    public boolean keepsPlayerPosition() {
        // False by default, so skipPlayerResize lets the player be resized.
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return needsTimelineRefresh();
    }

    public boolean needsTimelineRefresh() {
        return true;
    }

    @Override
    public boolean skipSave() {
        return isSkippable();
    }

    public boolean isSkippable() {
        // False by default, so skipSave lets the project be saved after the operation.
        return false;
    }
}
