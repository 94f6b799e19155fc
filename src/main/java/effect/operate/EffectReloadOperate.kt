/*
 * Refreshes engine state for one effect. apply stores the engine and passes its storyboard to
 * dispatchStoryboard, which picks a path by operateType. Each reset path looks up the effect by
 * the cloned model's group id and layerIndex and requires it to have sub-item sources in the 1001
 * to 2000 range. Only then does it refresh the engine's effect list and, for some types, its clip
 * list. Separately, shiftKeyFrames rewrites the relative times of an effect's shift and scale
 * keyframes.
 */
package effect.operate

import app.effect.EffectCreateOperate
import app.effect4.EffectLookupUtils
import app.effect4.EffectPositionUtils
import app.keyframe.util.EffectKeyFrameUtils
import app.effect5.ClipSpeedUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.keyframe.key.BaseKeyFrame
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.operate.BaseEffectOperate
import jallarix.engine.clip.QEffect
import jallarix.engine.storyboard.QStoryboard

/**
 * 特效重载操作
 */
class EffectReloadOperate(
    private val layerIndex: Int,
    @BaseEffectOperate.EffectOperateType private val operateType: Int,
    effectDataModel: EffectDataModel,
    private val effect: QEffect? = null
) :
    EffectCreateOperate() {
    private var needsRefresh = false
    /** The engine of the last apply, whose effect and clip lists are refreshed after a reload. */
    private var engine: IEngine? = null
    private val effectModel: EffectDataModel

    /**
     * currentModel points at the clone, so getEffectId and the scaling in shiftKeyFrames both read
     * the clone.
     */
    init {
        effectModel = effectDataModel.clone()
        currentModel = effectModel
    }

    override val isDelayed: Boolean
        get() = false

    /**
     * The clone's group id, together with layerIndex, is the key for every storyboard lookup in
     * this class.
     */
    override fun getEffectId(): Int {
        return currentModel.groupId
    }

    override fun getTrackId(): Int {
        return -1
    }

    val isNeedsRefresh: Boolean
        get() = needsRefresh

    override fun getOperateType(): Int {
        return operateType
    }

    fun setNeedsRefresh(needsRefresh: Boolean) {
        this.needsRefresh = needsRefresh
    }

    fun setNeedsRefresh2(needsRefresh: Boolean) {
        this.needsRefresh = needsRefresh
    }

    /**
     * Nothing runs without the passed effect. The storyboard lookup runs only when that effect has
     * sub-item sources in the range.
     */
    fun refreshLinkedEffect(storyboard: QStoryboard?) {
        if (effect == null) return
        val effects = EffectPositionUtils.getSubItemSourcesInRange(effect, 1001, 2000)
        if (effects != null && !effects.isEmpty()) {
            val dest = EffectLookupUtils.getEffectByGroupInStoryboard(
                storyboard,
                getEffectId(),
                layerIndex
            )
            if (dest == null) return
            val destEffects = EffectPositionUtils.getSubItemSourcesInRange(dest, 1001, 2000)
        }
    }

    /**
     * A null storyboard ends the call. Types 25 and 0 call resetEffectTrack when no QEffect was
     * passed and refreshLinkedEffect otherwise. Types 3, 35 and 39 always reset, and any other
     * type does nothing.
     */
    fun dispatchStoryboard(storyboard: QStoryboard?) {
        if (storyboard == null) return
        when (operateType) {
            3 -> resetTrackAndClips(storyboard)
            25 -> if (effect == null) {
                resetEffectTrack(storyboard)
            } else {
                refreshLinkedEffect(storyboard)
            }
            35 -> resetAudioTracks(storyboard)
            39 -> resetEffectTrack(storyboard)
            0 -> if (effect == null) {
                resetEffectTrack(storyboard)
            } else {
                refreshLinkedEffect(storyboard)
            }
        }
    }

    /**
     * Refreshes happen only if the effect is found and has sub-item sources in the range. Before
     * apply has stored an engine, the safe calls do nothing.
     */
    fun resetTrackAndClips(storyboard: QStoryboard?) {
        val dest = EffectLookupUtils.getEffectByGroupInStoryboard(
            storyboard,
            getEffectId(),
            layerIndex
        )
        if (dest == null) return
        val destEffects = EffectPositionUtils.getSubItemSourcesInRange(dest, 1001, 2000)
        if (destEffects == null || destEffects.isEmpty()) return
        engine?.effectApi?.refreshEffects()
        engine?.clipApi?.refreshClips()
    }

    /**
     * Same guard as resetTrackAndClips, but only the effect lists are refreshed.
     */
    fun resetAudioTracks(storyboard: QStoryboard?) {
        val dest = EffectLookupUtils.getEffectByGroupInStoryboard(
            storyboard,
            getEffectId(),
            layerIndex
        )
        if (dest == null) return
        val destEffects = EffectPositionUtils.getSubItemSourcesInRange(dest, 1001, 2000)
        if (destEffects == null || destEffects.isEmpty()) return
        engine?.effectApi?.refreshEffects()
    }

    /**
     * Uses the same lookup, checks and refreshes as resetTrackAndClips. It serves type 39, and
     * types 25 and 0 when no effect was passed.
     */
    fun resetEffectTrack(storyboard: QStoryboard?) {
        val dest = EffectLookupUtils.getEffectByGroupInStoryboard(
            storyboard,
            getEffectId(),
            layerIndex
        )
        if (dest == null) return
        val destEffects = EffectPositionUtils.getSubItemSourcesInRange(dest, 1001, 2000)
        if (destEffects == null || destEffects.isEmpty()) return
        engine?.effectApi?.refreshEffects()
        engine?.clipApi?.refreshClips()
    }

    /**
     * Keyframe positions are taken from keyframes by index, matched to the shiftX list. shiftY and
     * the scale lists are read at the same index, and scale keyframes change only when their list
     * has as many entries as shiftX.
     */
    fun shiftKeyFrames(keyframes: List<Int>?, dupEffect: QEffect, i: Int, mRangePos: Int) {
        if (keyframes == null || keyframes.isEmpty()) {
            return
        }
        val listX: List<KeyAttributeInfo> = EffectKeyFrameUtils.getKeyframeAttributes(dupEffect, "u_shiftX")
        val listY: List<KeyAttributeInfo> = EffectKeyFrameUtils.getKeyframeAttributes(dupEffect, "u_shiftY")
        val listScaleX: List<KeyAttributeInfo> = EffectKeyFrameUtils.getKeyframeAttributes(dupEffect, "u_scaleX")
        val listScaleY: List<KeyAttributeInfo> = EffectKeyFrameUtils.getKeyframeAttributes(dupEffect, "u_scaleY")
        val sizeX = listX.size
        val sizeScaleX = listScaleX.size
        if (sizeX > 0) {
            for (index in 0 until sizeX) {
                val keyPos = keyframes[index]
                val keyAtrInfo: BaseKeyFrame = listX[index]
                val keyAtrInfoY: BaseKeyFrame = listY[index]
                var keyAtrScaleInfoX: BaseKeyFrame? = null
                var keyAtrScaleInfoY: BaseKeyFrame? = null
                if (sizeX == sizeScaleX) {
                    keyAtrScaleInfoX = listScaleX[index]
                    keyAtrScaleInfoY = listScaleY[index]
                }
                // Keyframes before position i get negative times rising to -1 in order; with sizeX
                // 3, indexes 0 to 2 get -3, -2 and -1. Later keyframes get their offset from i,
                // passed through multiplyByEffectScale with currentModel, minus mRangePos.
                if (keyPos < i) {
                    val customTime = -sizeX + index
                    keyAtrInfo.relativeTime = customTime
                    keyAtrInfoY.relativeTime = customTime
                    keyAtrScaleInfoX?.relativeTime = customTime
                    keyAtrScaleInfoY?.relativeTime = customTime
                } else {
                    val customTime =
                        ClipSpeedUtils.multiplyByEffectScale(currentModel, keyPos - i) - mRangePos
                    keyAtrInfo.relativeTime = customTime
                    keyAtrInfoY.relativeTime = customTime
                    keyAtrScaleInfoX?.relativeTime = customTime
                    keyAtrScaleInfoY?.relativeTime = customTime
                }
            }
        }
        // All four lists are saved back even when sizeX is 0, in which case they are saved
        // unchanged.
        EffectKeyFrameUtils.saveKeyframeList(dupEffect, "u_shiftX", listX)
        EffectKeyFrameUtils.saveKeyframeList(dupEffect, "u_shiftY", listY)
        EffectKeyFrameUtils.saveKeyframeList(dupEffect, "u_scaleX", listScaleX)
        EffectKeyFrameUtils.saveKeyframeList(dupEffect, "u_scaleY", listScaleY)
    }

    /**
     * engine is stored before dispatch because the reset methods refresh through that field. The
     * result is true whenever iEngine is non-null, whichever path ran.
     */
    override fun apply(iEngine: IEngine?): Boolean {
        if (iEngine == null) return false
        engine = iEngine
        val player: QStoryboard? = iEngine.storyboard
        dispatchStoryboard(player)
        return true
    }

}
