/*
 * Turns a storyboard clip into a standalone audio effect of group 52 and records the changes for
 * the editor. apply checks the file, disables the clip through prepareClipUndo, derives
 * destination and source ranges with calcTimelineOffset, picks a layer through
 * EffectTimelineUtils, shifts overlapping effects on that layer and adds the effect through
 * EffectAddOperate. undo calls prepareClipUndo again, deletes the effect at index groupCount and
 * may shift effects back. Both paths fill newEffects and modifiedClips, which createOperates reads
 * afterwards, so it has to run after apply or undo. timeOffset is shared state: calcTimelineOffset
 * writes it and apply reads it straight after.
 */
package effect.operate

import app.EngineFacade
import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect4.EffectModelBuildUtils
import app.effects.BubbleSubtypes
import app.util.item.EffectTimelineUtils
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import jallarix.engine.base.QUtils

/**
 * Adds an audio effect of type 52 built from a clip's source file and settings, and disables that
 * clip in the storyboard. Undo deletes the effect and re-enables the clip unless the clip was hidden.
 */
class AddClipAudioOperate(clipModel: ClipModelV2, title: String) : EffectOperate() {

    /**
     * Clone of the clip passed to the constructor, taken in init; apply, undo and prepareClipUndo
     * all read this copy, so later changes to the caller's clip do not reach this operation.
     */
    lateinit var oldClipModel: ClipModelV2
    /**
     * Number of group 52 effects counted just before the add, which is the index the new effect is
     * inserted at; undo deletes at this index, and createOperates and getRefreshInfo use it as the
     * position.
     */
    var groupCount = 0
    /**
     * Index of the source clip from getClipIndexByFile, looked up again on every prepareClipUndo
     * call.
     */
    var clipIndex = 0
    /**
     * Effects reported by createOperates; cleared at the start of apply and undo and filled only
     * when the add or delete succeeds, so a failed step reports an empty list.
     */
    private val newEffects = ArrayList<EffectDataModel>()
    private val modifiedClips = ArrayList<ClipModelV2>()
    /**
     * Reset to 0 in apply and undo before calcTimelineOffset may set it, so a clip that is not
     * found leaves 0 rather than a value from an earlier run.
     */
    private var timeOffset = 0
    val title: String
    /**
     * Returns a need-reload effect modify over newEffects at position groupCount, then a clip
     * update over modifiedClips; both lists hold what the last apply or undo left in them.
     */
    override fun createOperates(): List<BaseOperate.Modify> {
        val opers: MutableList<BaseOperate.Modify> = ArrayList()
        //音频本身修改
        opers.add(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD,
            effectType, newEffects).apply { position = groupCount })
        opers.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifiedClips))
        return opers
    }

    override fun getEffectType(): Int = 52
    override fun getOperateType(): Int = 30

    override fun needsReload(): Boolean {
        return true
    }

    //界面刷新
    override fun getRefreshInfo(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshInfo = PlayerRefreshListener.RefreshEvent()
        // Undo removes an effect, so the whole effect list is refreshed; after apply only the
        // effect at groupCount is looked up and sent.
        if (isUndoMode) { //刷新整个列表
            refreshInfo.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL
        } else {
            refreshInfo.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
            refreshInfo.effect =
                EffectModelBuildUtils.getStoryboardEffect(engine!!.storyboard, effectType, groupCount)
        }
        return refreshInfo
    }

    /**
     * Walks the theme cover (when present) and then the clips up to the one with id
     * positionStoryboard. Each earlier clip adds its timeline length minus its transition's midPoint
     * and the previous clip's transition outPoint, and the last outPoint is kept in timeOffset. E.g.
     * one earlier clip of length 1000 with midPoint 0 and outPoint 200
     * gives 1000, with timeOffset 200. With no match every clip is summed and timeOffset keeps its
     * value.
     */
    private fun calcTimelineOffset(engine: IEngine, positionStoryboard: String): Int {
        val clipList = ArrayList<ClipModelV2>()
        // The theme's first clip, when present, is walked before the storyboard clips, so its
        // length counts toward the offset.
        if (engine.theme?.firstClip != null) {
            val firstClip: ClipModelV2 = engine.theme.firstClip
            clipList.add(firstClip)
        }
        val clips = engine.clipApi.clipList
        clipList.addAll(clips)
        var time = 0
        var offset = 0
        val clipCount = clipList.size
        for (i in 0 until clipCount) {
            val clipM: ClipModelV2 = clipList[i]
            // A match stops the walk before the matched clip's own length is added, so the result
            // covers only the clips before it.
            if (clipM.getUniqueId() != null && clipM.getUniqueId() == positionStoryboard) {
                timeOffset = offset
                break
            }
            val startDis = clipM.getKeyframeSet().midPoint
            val endDis = clipM.getKeyframeSet().outPoint
            val realLength = clipM.getTimelineLength()
            val rPosition = offset
            offset = endDis
            // E.g. two earlier clips, 1000 long with midPoint 0 and outPoint 200, then 500 long
            // with midPoint 100 and outPoint 50: time becomes 1000, then 1000-200+500-100=1200,
            // and a match leaves timeOffset 50.
            time = time - rPosition + realLength - startDis
        }
        return time
    }

    override fun canMerge(): Boolean {
        return false
    }

    /**
     * Returns an empty string while effectModel is null.
     */
    fun getEffectUniqueId(): String {
        val effectDataModel = effectModel ?: return ""
        return effectDataModel.uniqueId
    }

    /**
     * 添加模式,添加并保存原始时长位置
     *
     * @param engine
     */
    @Throws(CloneNotSupportedException::class)
    override fun apply(engine: IEngine?): Boolean {
        super.apply(engine)
        if (engine == null) {
            return false
        }
        // Both are reset so that applying again starts from a clean state.
        newEffects.clear()
        timeOffset = 0
        // A file that isFileEditable refuses, or an unsupported file, returns false before the
        // clip is disabled or any effect is built.
        if (!QUtils.isFileEditable(EngineFacade.getQEngine(),
                oldClipModel.getFilePath())
        ) { //不支持
            return false
        }
        if (!BubbleSubtypes.isBubbleSupported(EngineFacade.getQEngine(),
                oldClipModel.getFilePath())
        ) {
            return false
        }
        // Disables the source clip and queues a clone marked hidden for createOperates.
        prepareClipUndo(engine, true)
        val keyPositionStoryboard = oldClipModel.getUniqueId()
        // totalOffest becomes the destination start. E.g. a clip position of 5000 and totalOffest
        // 1200 give VeRange(1200, 3800) as the destination range.
        val totalOffest = calcTimelineOffset(engine, keyPositionStoryboard)
        val clipScaleStrech = engine.clipApi.getClipPosition(oldClipModel.getUniqueId())
        // The destination length is the clip's getClipPosition() value minus the offset summed from
        // earlier clips.
        val durationAdjusted =
            clipScaleStrech - totalOffest
        // Source times are divided by speedFactor. E.g. srcStart=0, timeOffset=200, trimStart=2000,
        // speedFactor=2 gives start 1200; a timeline length of 6000 gives end 3000-200=2800.
        val sourceStart =
            oldClipModel.getSrcStart() + timeOffset + oldClipModel.getTrimStart().toFloat() / oldClipModel.speedFactor
        val sourceEnd = oldClipModel.getTimelineLength().toFloat() / oldClipModel.speedFactor - timeOffset
        //新属性
        val fadeIn = oldClipModel.getFadeInDuration()
        val fadeOut = oldClipModel.getFadeOutDuration()
        // When the clip is hidden the effect gets volume 0 instead of the clip's volume.
        val opacity = if (oldClipModel.isHidden()) 0 else oldClipModel.getVolume()
        val isDenoise = oldClipModel.isRemoveNoise()
        val tone = oldClipModel.getSoundTone()
        val speed = oldClipModel.speedFactor
        val keepTone = oldClipModel.isKeepTone()
        val isReverse = oldClipModel.isReversed()
        // A reversed clip takes its reverse file, so the effect plays the audio the way the clip
        // played it.
        val filePath =
            if (isReverse) oldClipModel.getReversePath() else oldClipModel.getFilePath()
        // When the cloned effect map already has a flagged model, the layer index gets one added
        // on top of maxIndex plus positionEpsilon.
        val needIncrease = EffectTimelineUtils.hasFlaggedModel(
            EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectMap()))
        val targetFlaggedIndex: Float
        targetFlaggedIndex = if (needIncrease) {
            (EffectTimelineUtils.maxIndex
                    + EffectTimelineUtils.positionEpsilon
                    + 1).toFloat()
        } else {
            (EffectTimelineUtils.maxIndex
                    + EffectTimelineUtils.positionEpsilon).toFloat()
        }
        // undo later reads this model's groupId and effectLayerId, so the model built here decides
        // where the effect is deleted and which layer is shifted back.
        effectModel = EffectDataModel().apply {
            groupId = 52
            setEffectPath(filePath)
            setDestVeRange(VeRange(totalOffest, durationAdjusted))
            setSrcVeRange(VeRange(sourceStart.toInt(), sourceEnd.toInt()))
            setRawDestVeRange(this.getDestVeRange()) //记录
            audioVolume = opacity
            audioInfo = EffectAudioInfo().apply {
                musicTitle = this@AddClipAudioOperate.title
                isRepeat = false
                fadeInDuration = fadeIn
                fadeOutDuration = fadeOut
                soundTone = tone
                isRemoveNoise = isDenoise
                this.isReverse = isReverse
            }
            this.speed = speed
            this.keepTone = keepTone
            effectLayerId = targetFlaggedIndex
            isLooping = false
        }
        // The clip's volume sub plugin, if any, carries over to the effect.
        val subPlugin = oldClipModel.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_VOLUNE)
        if (subPlugin != null) {
            effectModel.subPlugins.add(subPlugin)
        }
        val effectMap =
            EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectMap())
        // Only effects on the chosen layer are tested. When any of them overlaps the new effect
        // within the storyboard duration, shiftOverlapping returns the effects to move, each is
        // written back by its index, and the first nonzero code returns false.
        val list = effectMap?.get(targetFlaggedIndex.toInt())
        if (effectMap != null && list != null && list.size > 0 && EffectTimelineUtils.overlapsAny(
                engine.storyboard.duration, effectModel, list)
        ) {
            val shiftList = EffectTimelineUtils.shiftOverlapping(engine.storyboard.duration,
                effectModel, EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectMap()), targetFlaggedIndex.toInt())
            for (eff in shiftList) {
                val fPosition = engine.getEffectApi().getEffectIndexByPath(eff.uniqueId, eff.groupId)
                if (EffectDao.applyEffectModel(engine.storyboard, eff.groupId, fPosition, eff) != 0) {
                    return false
                }
            }
        }
        // Counted before the add, e.g. two existing group 52 effects give index 2 for the new one.
        val groupList = engine.getEffectApi().getEffectsByGroup(52)
        groupCount = groupList.size
        val addOperate = EffectAddOperate(groupCount, effectModel)
        addOperate.skipTimeAdjust = true //主动传时间
        // Only a successful add goes into newEffects, and its result is what apply returns.
        val added = addOperate.execute(engine)
        if (added) {
            newEffects.add(effectModel)
        }
        return added
    }

    private fun isOldClipAllowed(): Boolean {
        return if (isUndoMode) {
            oldClipModel.isHidden()
        } else {
            true
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        if (engine == null) {
            return false
        }
        // Cleared so the lists reflect only this undo.
        newEffects.clear()
        timeOffset = 0
        // With the clip hidden it stays disabled; otherwise it is enabled again.
        prepareClipUndo(engine, oldClipModel.isHidden())
        // Deletes at groupCount, the index saved by apply; a zero code puts the effect in
        // newEffects so createOperates reports it for reload.
        val deleteCode = EffectDao.deleteEffect(engine.storyboard, effectModel.groupId, groupCount)
        if (deleteCode == 0) {
            newEffects.add(effectModel)
        }
        // Same layer choice as in apply, worked out again on the map after the delete.
        val targetFlaggedIndex: Float
        if (EffectTimelineUtils.hasFlaggedModel(
                EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectMap()))
        ) {
            targetFlaggedIndex = (EffectTimelineUtils.maxIndex
                    + EffectTimelineUtils.positionEpsilon + 1).toFloat()
        } else {
            targetFlaggedIndex = (EffectTimelineUtils.maxIndex
                    + EffectTimelineUtils.positionEpsilon).toFloat()
        }
        val layerIndex = effectModel.effectLayerId.toInt()
        // A layer id below maxIndex ends undo with false before any shifting.
        if (layerIndex < EffectTimelineUtils.maxIndex) {
            return false
        }
        // With no effect map, undo reports true.
        val effectMap =
            EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectMap())
                ?: return true
        // A missing or empty list on the layer returns false, and more than one effect returns
        // true without shifting; only a single effect left on the layer leads to shiftAllBack.
        val list = effectMap[layerIndex]
        if (list == null) {
            return false
        } else if (list.isEmpty()) {
            return false
        } else if (list.size > 1) {
            return true
        }
        val shiftList = EffectTimelineUtils.shiftAllBack(effectMap,
            targetFlaggedIndex.toInt())
        for (eff in shiftList) {
            // Group 52 effects are left out when shifted effects are written back.
            if (eff.groupId == 52) continue
            val index = engine.getEffectApi().getEffectIndexByPath(eff.uniqueId, eff.groupId)
            if (EffectDao.applyEffectModel(engine.storyboard, eff.groupId, index, eff) != 0) {
                return false
            }
        }
        // Once every write-back succeeds, the result is whether the delete returned 0.
        return deleteCode == 0
    }

    @Throws(CloneNotSupportedException::class)
    private fun prepareClipUndo(engine: IEngine, isUndo: Boolean): Boolean {
        // Returns whether setClipEnabled succeeded. Only then is a clone marked hidden as isUndo
        // queued for createOperates.
        modifiedClips.clear()
        //待调整的视频index
        clipIndex = engine.clipApi.getClipIndexByFile(oldClipModel.getUniqueId())
        // The enable flag is the inverse of isUndo: true disables the clip, false enables it.
        val ret = StoryboardClips.setClipEnabled(engine.storyboard, clipIndex, !isUndo)
        if (ret) {
            // Cloning keeps oldClipModel as it is; only the queued copy gets its hidden flag
            // changed.
            val videoModify = oldClipModel.clone()
            videoModify.setHidden(isUndo)
            modifiedClips.add(videoModify)
        }
        return ret
    }

    /**
     * Stores the title for the audio info and clones the source clip, so later changes by the
     * caller do not alter this operation.
     */
    init {
        this.title = title
        try { //source clip
            oldClipModel = clipModel.clone()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
