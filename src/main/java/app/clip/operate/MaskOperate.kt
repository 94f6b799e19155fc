/*
 * Adds a mask effect to a storyboard clip and records the mask on a clipModel held by this
 * operate. executeSimple() and executeComplex() both go through applyMask(), the first with
 * maskInfo and clipModel and the second with altMaskInfo and capturedClipModel. applyMask() adds
 * effect type 51 at the start of the clip, sets the mask parameters when a mask path exists, and
 * replays keyframe sub-plugins through ClipKeyframeOperate. It then stores the used mask on
 * clipModel, which createModifies() reports. createRefreshEvent() picks a display or clip refresh
 * from maskOpType.
 */
package app.clip.operate

import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import com.dordeno.jallarix.sdk.operation.MaskOpType

import app.effect3.StoryboardClips
import app.effects.EffectConstants

class MaskOperate(clipModel: ClipModelV2, maskInfo: EffectMaskInfo, altMaskInfo: EffectMaskInfo?, type: MaskOpType = MaskOpType.NONE,
                  apply2Source: Boolean, capturedClipModel: ClipModelV2?): BaseClipOperate() {

    var clipModel: ClipModelV2 = clipModel.clone()
    var maskInfo: EffectMaskInfo = maskInfo.clone()
    var altMaskInfo: EffectMaskInfo? = altMaskInfo?.clone()
    var capturedClipModel: ClipModelV2? = capturedClipModel?.clone()
    val maskOpType: MaskOpType = type
    /**
     * The same effect type ClipKeyframeOperate passes for the mask sub-plugin.
     */
    private val effectType = 51
    val isApplyToSource: Boolean = apply2Source

    /* =========
      Description: Apply mask to storyboard
      Input: apply2Source = use the alternate mask info and the captured clip model
     ========= */
    fun applyMask(engine: IEngine?, apply2Source: Boolean): Boolean {
        if (engine == null) {
            return false
        }

        // Get the clip's index and the desired mask model
        val clipIdx = engine.clipApi.getClipIndexByFile(clipModel.uniqueId)
        // With apply2Source true and no altMaskInfo, this returns false before anything reaches
        // the storyboard.
        val desiredMaskInfo = (if (apply2Source) altMaskInfo else maskInfo) ?: return false

        // Add the desired mask and put it into effect
        val filePath = EffectConstants.getMaskPath(desiredMaskInfo.maskType)
        // Runs even when filePath is null, and a non-zero code aborts before the mask parameters
        // and keyframes are applied.
        if (StoryboardClips.addEffectAtStart(engine.storyboard, clipIdx, filePath, effectType) != 0) {
            return false
        }
        if (filePath != null) {
            if (StoryboardClips.setMaskEffect(engine.storyboard, clipIdx, desiredMaskInfo, effectType) != 0) {
                return false
            }
        }

        // Now apply captured data clip, if any
        if (apply2Source) {
            if (capturedClipModel != null && capturedClipModel!!.hasKeyAttributes()) {
                // The operate is built with a null destination and pos clipIdx, so transform,
                // opacity, mask and volume sub-plugins are written to that index. Its boolean
                // result is ignored.
                ClipKeyframeOperate(capturedClipModel, null, clipIdx).executeSimple(engine)
            }
        } else {
            if (clipModel.hasKeyAttributes()) {
                ClipKeyframeOperate(clipModel, null, clipIdx).executeSimple(engine)
            }
        }

        // Set the mask model to the one we just added
        clipModel.maskInfo = desiredMaskInfo

        return true

    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifyList = mutableListOf<BaseOperate.Modify>()

        // Update the clip regardless of where the mask was applied
        modifyList.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, mutableListOf(clipModel)))

        return modifyList
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent? {
        // Without an engine no refresh event is produced.
        if (engine == null) return null

        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.clipIndex = engine.clipApi.getClipIndexByFile(clipModel.uniqueId)

        // Any other type leaves refreshType at the RefreshEvent default.
        when(maskOpType) {
            MaskOpType.RESET,
            MaskOpType.INVERT,
            MaskOpType.SHAPE,
            MaskOpType.MOVE,
            MaskOpType.SCALE,
            MaskOpType.ROTATE,
            MaskOpType.ROUND,
            MaskOpType.SOFTNESS -> refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY

            MaskOpType.TYPE,
            MaskOpType.NONE -> refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP

            else -> {}
        }

        return refreshEvent

    }

    /**
     * Undo is offered only for operates built to apply to the source.
     */
    override fun canUndo(): Boolean {
        return isApplyToSource
    }

    override fun getOperateType(): Int {
        return 61
    }

    /**
     * executeSimple() applies maskInfo to clipModel. executeComplex() applies altMaskInfo and
     * capturedClipModel.
     */
    override fun executeSimple(engine: IEngine?): Boolean {
        return applyMask(engine, false)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return applyMask(engine, true)
    }
    override fun skipPlayerResize(): Boolean {
        return true
    }
    override fun needsEngineRebuild(): Boolean {
        return false
    }
}
