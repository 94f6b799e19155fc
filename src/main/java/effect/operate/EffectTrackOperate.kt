/*
 * Switches one effect between tracking and not tracking a path, then reports the edit to the
 * modify and refresh callbacks. The constructor clones the original model and clip.
 * executeSimple() and executeComplex() work only on those clones: each finds the effect and clip
 * in the storyboard with locateEffect(), checks them with isValidLocation(), and then branches on
 * trackOnly. executeSimple() untracks through revertTrack() or applies newTrackPath through
 * applyToModel(). executeComplex() restores the saved trackInfo through applyWithTrackInfo(), or,
 * in canvas-only mode, reapplies the trackJsonPath that executeSimple() recorded, so it must run
 * after executeSimple(). Every successful branch saves the effect position into the model and adds
 * the model to changedModels, which createModifies() reports.
 */
package effect.operate

import android.text.TextUtils
import app.effect2.EffectTrackBasicsParams
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect4.EffectKeyFrameBuildUtils
import app.effect4.EffectLookupUtils
import app.effect4.EffectValueUtils
import com.dordeno.mobile.engine.kit.ClipAttributeUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectTrackData
import com.dordeno.mobile.engine.model.effect.EffectTrackInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseEffectOperate
import jallarix.engine.base.QTransformInfo
import jallarix.engine.clip.QEffect

/**
 * 修改特效跟踪属性的操作
 */
class EffectTrackOperate : BaseEffectOperate {
    //新的跟踪路径
    var newTrackPath: String? = null

    //原始model
    var originalModel: EffectDataModel? = null

    //原始clip
    var originalClip: ClipModelV2? = null
    /**
     * canUndo() returns this value unchanged, so it alone decides whether the operation can be
     * undone.
     */
    var forceTrack = true

    //只追踪模式
    var trackOnly = false

    //需要修改的model对象
    var workingModel: EffectDataModel? = null
    /**
     * A clone of originalClip. Only its getUniqueId() is read, in locateEffect(), to find the clip
     * index.
     */
    var workingClip: ClipModelV2? = null
    /**
     * The transform that applyWithTrackInfo() writes into the effect when trackInfo.isTrack is
     * true. If setTransformInfo rejects it, the whole restore fails.
     */
    var transformInfo3d: QTransformInfo? = null
    /**
     * The working model's isTrack value, taken at the start of executeSimple() before any edit.
     */
    var wasTrack = false
    /**
     * Set from the working model in executeSimple() and from the model in revertTrack(). The
     * canvas-only branch of applyToModel() reads it back, which is how the path reaches a later
     * executeComplex().
     */
    var trackJsonPath: String? = null
    /**
     * Set to true by runSubOperate() once a keyframe redo succeeds. Nothing in this class resets
     * it.
     */
    var modified = false
    /**
     * Cleared at the start of each execute call, then filled only by successful edits in
     * applyToModel(), applyWithTrackInfo() and revertTrack().
     */
    var changedModels: ArrayList<EffectDataModel> = ArrayList()

    //backup的model
    var backupModel: EffectDataModel? = null
    /**
     * The tracking state that applyWithTrackInfo() restores. executeSimple() fails when it is
     * null.
     */
    var trackInfo: EffectTrackInfo? = null
    /**
     * Only checked for null in executeSimple(). Its contents are not read in this class.
     */
    var trackData: EffectTrackData? = null

    //跟踪类型：true为1，false为2
    var trackTypeFlag = false

    /**
     * @param trackOnly 是否只跟踪到画布
     */
    constructor(
        newTrackPath: String?, originalModel: EffectDataModel?,
        originalClip: ClipModelV2?,
        forceTrack: Boolean, trackInfo: EffectTrackInfo?, trackData: EffectTrackData?,
        trackTypeFlag: Boolean,
        trackOnly: Boolean
    ) {
        this.newTrackPath = newTrackPath
        this.originalModel = originalModel
        this.originalClip = originalClip
        this.forceTrack = forceTrack
        this.trackInfo = trackInfo
        this.trackData = trackData
        this.trackTypeFlag = trackTypeFlag
        this.trackOnly = trackOnly
        // Working copies are cloned here, so executeSimple() and executeComplex() edit the clones
        // and never the originals. If cloning throws, workingModel stays null and both
        // executeSimple() and executeComplex() return false.
        cloneWorkingCopies()
    }


    /***追踪3D变换信息**/
    fun apply3DTransform(params: EffectTrackBasicsParams): Boolean {
        // The current 3D transform is read first and written back after tracking is switched off,
        // so the effect keeps its transform across the flag change. A null transform fails the
        // call.
        val trackEffect: QTransformInfo = params.qEffect!!.get3DTransformInfo() ?: return false
        if (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, false, null) == 0) {
            // The engine calls report success as 0, so both calls must return 0 for this to give
            // true.
            return params.qEffect!!.set3DTransformInfo(trackEffect) == 0
        }
        return false
    }

    //执行子操作，字幕组再额外应用一次
    fun runSubOperate(
        engine: IEngine?,
        effectDataModel: EffectDataModel?,
        needKeyFrame: Boolean,
        index: Int
    ): Boolean {
        if (engine == null) return false
        val clearModel = effectDataModel ?: return false
        // Without keyframes, a model whose hasKeyFrames() is false needs no sub-operate and counts
        // as success.
        if (!needKeyFrame && !clearModel.hasKeyFrames()) return true
        // Keyframes are cleared in place on the model passed in, before that model is handed to
        // EffectKeyFrameOperate at the given effect index.
        if (!needKeyFrame) clearModel.clearKeyFrames()
        val keyFrameOperate = EffectKeyFrameOperate(index, clearModel, null)
        if (keyFrameOperate.redo(engine)) {
            modified = true
            // Group 20 models get a second pass through EffectApplyOperate, and that redo's result
            // is returned. Other groups return true once the keyframe redo succeeds.
            if (clearModel.groupId == 20) {
                return EffectApplyOperate(clearModel, null).redo(engine)
            }
        } else {
            return false
        }
        return true
    }

    /**
     *
     * 尝试定位特效实例
     * @param clipModel 要搜索的剪辑模型
     * @return 包含定位结果的`EffectTrackBasicsParams`对象
     */
    fun locateEffect(
        engine: IEngine?, model: EffectDataModel?, clipModel: ClipModelV2?
    ): EffectTrackBasicsParams? {
        if (engine == null) return null
        if (clipModel == null) return null
        // A non-empty uniqueId is required, because the effect is looked up by uniqueId within
        // group model.groupId.
        if (TextUtils.isEmpty(model?.uniqueId)) return null
        //找到effect的index
        val effectIndex =
            engine.getEffectApi().getEffectIndexByPath(model!!.uniqueId, model.groupId)
        // A negative index means no effect with this uniqueId exists in the model's group.
        if (effectIndex < 0) return null
        //找到了该对象
        val effect = EffectLookupUtils.getEffectByGroup(
            engine.getStoryboard().getDataClip(), model.groupId, effectIndex
        )
        if (effect == null) return null

        //找到clip
        val clipIndex = engine.getClipApi().getClipIndexByFile(clipModel.getUniqueId())
        // The clip is found by clipModel.getUniqueId(), and a negative index means it is no longer in the
        // storyboard.
        if (clipIndex < 0) return null
        // Turns the found clip index into the clip object. A null clip fails the lookup as well.
        val clip = StoryboardClips.getClip(
            engine.getStoryboard(), clipIndex
        )
        if (clip == null) return null
        // Holds the clip index, clip, effect index and effect. isValidLocation() later checks all
        // four.
        return EffectTrackBasicsParams(clipIndex, clip, effectIndex, effect)
    }

    //应用追踪
    fun applyTrackMode(
        engine: IEngine?, params: EffectTrackBasicsParams?, model: EffectDataModel?,
        trackInfoMode: Boolean
    ): Boolean {
        // False is the executeSimple() path, which takes the state from newTrackPath or
        // trackJsonPath. True is the executeComplex() path, which restores the state from
        // trackInfo.
        return if (!trackInfoMode) {
            applyToModel(engine, params, model)
        } else {
            applyWithTrackInfo(engine, params, model)
        }
    }

    /**
     * 应用于 data model的方式实现跟踪
     */
    fun applyToModel(
        engine: IEngine?,
        params: EffectTrackBasicsParams?,
        model: EffectDataModel?
    ): Boolean {
        if (params == null) return false
        if (model == null) return false
        if (TextUtils.isEmpty(model.uniqueId)) return false
        // Stays false on every early return. It becomes the return value and decides whether the
        // model is saved and recorded.
        var effectEditOK = false
        //只跟踪到画布(trackOnly==true)或者跟随clip(trackOnly==false)
        if (trackOnly) { //只跟踪到画布的情况
            // Canvas-only tracking reuses trackJsonPath, which executeSimple() copies from the
            // working model.
            if (TextUtils.isEmpty(trackJsonPath)) return false
            // The transform is kept first. The flag is then set again, this time with
            // trackJsonPath as the source.
            if (!apply3DTransform(params)) return false
            effectEditOK = (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, true, trackJsonPath!!) == 0)
            if (!effectEditOK) return false
            model.trackInfo.isTrack = true
            model.trackInfo.trackJsonPath = trackJsonPath
            //除了trackinfo之外，还把trackdatamodel以及effect状态设置好
            model.effectAttribute.trackData.trackType =
                if (trackTypeFlag) 1 else 2
            // effectAttribute is pushed into the effect after trackType changes, so the model and the effect
            // agree.
            ClipAttributeUtils.setEffectAttribute(model.effectAttribute, params.qEffect)
        } else
        //不是只跟踪到画布(trackOnly==false),跟踪到clip
        {
            // 不跟踪
            if (TextUtils.isEmpty(newTrackPath)) {
                // Untracking clears the flag with a null source and sets trackType to 0, the value
                // no tracked branch uses.
                effectEditOK = (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, false, null) == 0)
                if (!effectEditOK) return false
                model.trackInfo.isTrack = false
                model.trackInfo.trackJsonPath = null
                //除了trackinfo之外，还把trackdatamodel以及effect状态设置好
                model.effectAttribute.trackData.trackType = 0
                ClipAttributeUtils.setEffectAttribute(model.effectAttribute, params.qEffect)
            } else {
                // 应用子操作
                runSubOperate(
                    engine,
                    model,
                    false,
                    params.effectIndex
                )
                // apply 3d transform
                if (!apply3DTransform(params)) return false
                // Before this, runSubOperate() with needKeyFrame false has removed the keyframes
                // from a model that had any. The branch goes on whatever runSubOperate() returned,
                // so only the 3D transform and this flag call can fail it.
                effectEditOK =
                    (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, true, newTrackPath) == 0)
                if (!effectEditOK) return false
                model.trackInfo.isTrack = true
                model.trackInfo.trackJsonPath = newTrackPath
                //除了trackinfo之外，还把trackdatamodel以及effect状态设置好
                model.effectAttribute.trackData.trackType =
                    if (trackTypeFlag) 1 else 2
                ClipAttributeUtils.setEffectAttribute(model.effectAttribute, params.qEffect)
            }


            // setTransformInfo
            var transformInfo: QTransformInfo? = null
            // The clip's transform comes from the player at params.clipIndex. If the engine, the
            // player API or the transform is null, effectEditOK keeps the result of the branch
            // above.
            if (engine != null) {
                val playerApi = engine.getPlayerApi()
                if (playerApi != null) {
                    transformInfo = playerApi.getTransformInfo(params.clipIndex)
                }
            }
            // 追踪到clip的才执行
            if (transformInfo != null) {
                // When a transform exists, its setTransformInfo result replaces effectEditOK. It
                // then alone decides success for both the tracked and the untracked branch.
                effectEditOK = EffectValueUtils.setTransformInfo(params.qEffect, transformInfo)
            }
        }

        // Only successful edits save position info and enter changedModels, which createModifies()
        // reports.
        if (effectEditOK) {
            val effect = params.qEffect
            // engine must be non-null here, because savePosInfo() asserts it with !!.
            savePosInfo(engine, effect!!, model)
            changedModels.add(model)
        }
        return effectEditOK
    }

    //按照trackInfo设置跟踪状态
    fun applyWithTrackInfo(
        engine: IEngine?, params: EffectTrackBasicsParams?, model: EffectDataModel?
    ): Boolean {
        if (params == null) return false
        // effectAttribute is checked here because its trackData is written below.
        if (model == null || model.effectAttribute == null) return false
        // Without the stored trackInfo there is no state to restore.
        if (trackInfo == null) return false
        if (TextUtils.isEmpty(model!!.uniqueId)) return false
        // With needKeyFrame true, the sub-operate always runs when backupModel is non-null, even
        // if hasKeyFrames() is false.
        runSubOperate(
            engine,
            backupModel,
            true,
            params.effectIndex
        )
        // The stored state decides the branch, not the model's current state. isTrack false clears
        // tracking; true reapplies the stored path and transformInfo3d.
        val isTrack = trackInfo!!.isTrack
        var success = false
        if (!isTrack) {
            success = (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, false, null) == 0)
            if (!success) return false
            model.trackInfo.isTrack = false
            model.trackInfo.trackJsonPath = null
            model.effectAttribute.trackData.trackType = 0
            ClipAttributeUtils.setEffectAttribute(model.effectAttribute, params.qEffect)
            savePosInfo(engine, params.qEffect!!, model)
        } else {
            // apply 3d transform
            if (!apply3DTransform(params)) {
                return false
            }

            // The path comes from trackInfo, not from newTrackPath.
            val trackInfoPath = trackInfo!!.trackJsonPath
            val trackSuccess = (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, true, trackInfoPath) == 0)
            if (!trackSuccess) {
                return false
            }
            //把特效的3D变换设置成transformInfo3d
            success = EffectValueUtils.setTransformInfo(params.qEffect, transformInfo3d)
            if (!success) {
                return false
            }
            // 设置track成员
            model.trackInfo.isTrack = trackInfo!!.isTrack
            model.trackInfo.trackJsonPath = trackInfo!!.trackJsonPath
            //除了trackinfo之外，还把trackdatamodel以及effect状态设置好
            model.effectAttribute.trackData.trackType =
                if (trackTypeFlag) 1 else 2
            ClipAttributeUtils.setEffectAttribute(model.effectAttribute, params.qEffect)
            savePosInfo(engine, params.qEffect!!, model)
        }
        if (success) {
            // cloneDataFrom(backupModel) runs last, after the track fields and the position have
            // been written into the model.
            model.cloneDataFrom(backupModel)
        }
        if (success) {
            changedModels.add(model)
        }
        return true
    }

    //onlyTrack为false时取消跟踪，否则重新应用跟踪
    fun applyRevertMode(
        engine: IEngine?, params: EffectTrackBasicsParams?,
        model: EffectDataModel?, onlyTrack: Boolean
    ): Boolean {
        return if (!onlyTrack) {
            revertTrack(engine, params, model)
        } else {
            applyToModel(engine, params, model)
        }
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val trackModifies: MutableList<BaseOperate.Modify> = ArrayList<BaseOperate.Modify>()
        //把对应的clip信息也回调上去
        trackModifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null))
        trackModifies.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, if (originalModel == null) 0 else originalModel!!.groupId, changedModels
            )
        )
        return trackModifies
    }

    /**
     * 取消跟踪，还原成不跟踪的状态
     */
    fun revertTrack(
        engine: IEngine?,
        params: EffectTrackBasicsParams?,
        model: EffectDataModel?
    ): Boolean {
        if (params == null) return false
        if (model == null) return false
        val info = model.trackInfo
        // An untracked model has nothing to undo, so this counts as success. A null trackInfo continues
        // to the checks below.
        if (info != null && !info.isTrack) return true
        //否则就是说有跟踪过，那么清除属性
        trackJsonPath = model.trackInfo.trackJsonPath
        // trackJsonPath is recorded before these checks, so executeComplex() can reapply it later
        // even though tracking is now off. An empty path fails the revert.
        if (TextUtils.isEmpty(model!!.uniqueId)) return false
        if (TextUtils.isEmpty(trackJsonPath)) return false
        val editOK = (EffectKeyFrameBuildUtils.setFlagWithSource(params.qEffect, false, null) == 0)
        if (editOK) {
            // Only isTrack and trackType are reset. model.trackInfo.trackJsonPath keeps its value.
            model.trackInfo.isTrack = false
            model.effectAttribute.trackData.trackType = 0
            ClipAttributeUtils.setEffectAttribute(model.effectAttribute, params.qEffect)
            savePosInfo(
                engine,
                params.qEffect!!,
                model
            )
            changedModels.add(model)
        }
        return editOK
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        // Asks for a full player rebuild after this operation, separate from needsEngineRebuild(),
        // which returns false.
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        return refreshEvent
    }

    fun cloneWorkingCopies() {
        try {
            // A null original gives a null clone, and both execute methods treat a null
            // workingModel as failure.
            workingModel = originalModel?.clone()
            workingClip = originalClip?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any clone failure clears all three copies together, so a half-cloned pair is never
            // used.
            backupModel = null
            workingModel = null
            workingClip = null
        }
    }

    fun savePosInfo(
        engine: IEngine?, effect: QEffect, model: EffectDataModel
    ) {
        // The position is computed from the effect at the engine's current size. A null result
        // leaves the model's saved position unchanged.
        val effectPosInfo = EffectDao.getEffectPosInfoFromEffect(effect, engine!!.getEngineSize())
        if (effectPosInfo != null) {
            model.getScaleRotateViewState().mEffectPosInfo.save(effectPosInfo)
        }
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        if (engine == null) return false
        if (workingModel == null) return false
        // changedModels is cleared on every run, so createModifies() reports only this run.
        changedModels.clear()
        if (trackInfo == null) return false
        if (trackData == null) return false
        // Both values are read before any edit, so they hold the state from before this operation.
        this.wasTrack = workingModel!!.trackInfo.isTrack
        this.trackJsonPath = workingModel!!.trackInfo.trackJsonPath
        val effectTrackBasicsParams: EffectTrackBasicsParams? =
            locateEffect(engine, workingModel, workingClip)
        // Fails if the effect or the clip is gone, or if either index is negative.
        if (!isValidLocation(effectTrackBasicsParams)) return false
        if (trackOnly) //只跟踪到画布的
        {
            // In canvas-only mode executeSimple() goes to revertTrack, because onlyTrack is false.
            return applyRevertMode(
                engine, effectTrackBasicsParams, workingModel, false
            )
        }
        return applyTrackMode(engine, effectTrackBasicsParams, workingModel, false)
    }

    /**
     * Unlike executeSimple(), this does not check trackInfo or trackData. applyWithTrackInfo()
     * checks trackInfo itself, and the canvas-only path does not use it.
     */
    override fun executeComplex(engine: IEngine?): Boolean {
        if (engine == null) return false
        if (workingModel == null) return false
        changedModels.clear()
        val effectTrackBasicsParams: EffectTrackBasicsParams? =
            locateEffect(engine, workingModel, workingClip)
        if (!isValidLocation(effectTrackBasicsParams)) return false
        if (trackOnly) //只跟踪到画布的
        {
            // In canvas-only mode executeComplex() reapplies tracking through applyToModel, using the
            // trackJsonPath that executeSimple() recorded.
            return applyRevertMode(
                engine, effectTrackBasicsParams,
                workingModel, true
            )
        }
        return applyTrackMode(engine, effectTrackBasicsParams, workingModel, true)
    }

    /**
     * All five conditions must hold. The two reads guarded for null fall back to -1, so a null
     * params fails in any case.
     */
    fun isValidLocation(effectTrackBasicsParams: EffectTrackBasicsParams?): Boolean {
        var indexOfEffect = -1
        if (effectTrackBasicsParams != null) {
            indexOfEffect = effectTrackBasicsParams.effectIndex
        }
        var indexOfClip = -1
        if (effectTrackBasicsParams != null) {
            indexOfClip = effectTrackBasicsParams.clipIndex
        }
        return (effectTrackBasicsParams != null && indexOfEffect >= 0 && indexOfClip >= 0
                && effectTrackBasicsParams.qEffect != null && effectTrackBasicsParams.qClip != null)
    }

    override fun canUndo(): Boolean {
        return forceTrack
    }

    override fun getEffectId(): Int {
        // The working model's group, or 0 when cloning produced no working model.
        if (workingModel == null) return 0
        return workingModel!!.groupId
    }

    override fun getOperateType(): Int {
        return 40
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }
}
