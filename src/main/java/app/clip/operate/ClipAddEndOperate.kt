/*
 * Appends an ending clip through the inherited insert and then decorates it with three effects: a
 * logo image, a divider line image and a text bubble. executeSimple runs the parent insert first,
 * and only when that succeeds does it fetch the clip at position and add the effects built by the
 * three create methods. All three share the destination range that ends at the first clip's trim
 * end. executeComplex undoes the insert by removing the clip at position. createModifies and
 * createRefreshEvent describe the change to the player, with a full rebuild when rebuildOnRefresh
 * is set.
 */
package app.clip.operate

import android.util.Log
import app.assets.AssetPaths
import app.effect3.StoryboardClips
import app.effect4.BubbleStyleUtil
import app.effect4.EffectAudioUtils
import app.effect4.EffectModelBuildUtils
import app.effect4.IdGenerator
import app.effect4.StoryboardUtils
import com.dordeno.mobile.engine.editor.utils.QEClipEndUtils
import com.dordeno.mobile.engine.entity.VeMSize
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

/**
 * 添加片尾：logo、logo_line 与字幕泡泡框
 */
class ClipAddEndOperate
    (position: Int, clips: List<ClipModelV2>?, private val dftText: String, private val bubbleText: String?, // false 代表国外
     private val isChina: Boolean, private val isIndia: Boolean, val rebuildOnRefresh: Boolean) : InsertClipOperate(position, clips, false, true, false) {
    // Builds the logo image effect on layer 2.0 in group 8; its state is built for surfaceSize,
    // and previewSize is not read.
    private fun createLogoEffect(surfaceSize: VeMSize, previewSize: VeMSize?): EffectDataModel {
        Log.d(TAG, "isChina=$isChina")
        val strLogoPath: String
        // isIndia is tested before isChina, so the India image wins when both are true; with both
        // false the third path is taken.
        strLogoPath = if (isIndia) {
            AssetPaths.getFilesPath() + "engine/ini/vivavideo_default_clip_end_film_logo_india.png"
        } else if (isChina) {
            AssetPaths.getFilesPath() + "engine/ini/vivavideo_default_clip_end_film_logo.png"
        } else {
            AssetPaths.getFilesPath() + "engine/ini/vivavideo_default_clip_end_film_logo_en.png"
        }
        val logo = EffectDataModel()
        logo.effectLayerId = 2.0f
        logo.setUniqueId(IdGenerator.generateEffectId())
        logo.setScaleRotateViewState(EffectModelBuildUtils.buildAnimatedFrameState(strLogoPath, surfaceSize))
        logo.setEffectPath(strLogoPath)
        logo.groupId = 8
        // The range starts at 0 and takes clips[0].getTrimEnd() as its second value; the line and
        // the bubble use the same range.
        logo.setDestVeRange(VeRange(0, clips[0].getTrimEnd()))
        val pinfo = QEClipEndUtils.buildEffectPosInfo(strLogoPath, surfaceSize, QEClipEndUtils.ClipEndEffectType.ICON)
        // This has to come after setScaleRotateViewState, because getScaleRotateViewState returns
        // the state set there, and the ICON position info is saved into it.
        logo.getScaleRotateViewState().mEffectPosInfo.save(pinfo)
        return logo
    }

    // Same steps as the logo, but with one fixed image, layer 3.0 and DIVIDER position info. The
    // result is a stack of bubble on 1.0, logo on 2.0 and line on 3.0.
    private fun createLogoLineEffect(surfaceSize: VeMSize, previewSize: VeMSize?): EffectDataModel {
        val strLineLogo = AssetPaths.getFilesPath() + "engine/ini/vivavideo_default_clip_end_film_logo_line.png"
        val logo_line = EffectDataModel()
        logo_line.effectLayerId = 3.0f
        logo_line.setUniqueId(IdGenerator.generateEffectId())
        logo_line.setScaleRotateViewState(EffectModelBuildUtils.buildAnimatedFrameState(strLineLogo, surfaceSize))
        logo_line.setEffectPath(strLineLogo)
        logo_line.groupId = 8
        logo_line.setDestVeRange(VeRange(0, clips[0].getTrimEnd()))
        val pinfo = QEClipEndUtils.buildEffectPosInfo(strLineLogo, surfaceSize, QEClipEndUtils.ClipEndEffectType.DIVIDER)
        logo_line.getScaleRotateViewState().mEffectPosInfo.save(pinfo)
        return logo_line
    }

    // When buildTextMulState returns null, the model is returned with no state and no range. That
    // is why executeSimple checks getScaleRotateViewState() for null before calling setAnimOn.
    private fun createBubbleEffect(surfaceSize: VeMSize, previewSize: VeMSize?): EffectDataModel {
        val strSubPath = "assets_android://jallarix/bubbleframe/0x0900000000000001.xyt"
        val logo_line = EffectDataModel()
        logo_line.effectLayerId = 1.0f
        logo_line.setUniqueId(IdGenerator.generateEffectId())
        logo_line.setEffectPath(strSubPath)
        logo_line.groupId = 3
        val state = EffectModelBuildUtils.buildTextMulState(strSubPath, surfaceSize) ?: return logo_line
        state.setTextBubbleDftText(dftText)
        // dftText is always stored as the bubble's default text; the shown text is bubbleText when
        // given, otherwise dftText as well.
        if (null != bubbleText) {
            state.setTextBubbleText(bubbleText)
        } else {
            state.setTextBubbleText(dftText)
        }
        val pinfo = QEClipEndUtils.buildDefaultPosInfo(surfaceSize)
        val sourcePinfo = state.mEffectPosInfo
        // When buildDefaultPosInfo gives null, the position info built by buildTextMulState stays
        // as it is.
        if (pinfo != null) {
            sourcePinfo.save(pinfo)
        }

        // 加载字幕样式配置
        BubbleStyleUtil.applyBubbleStyle(state, state.mStylePath, surfaceSize)
        // The state is attached only after the text, position and style are applied. The range on
        // the next line is set only on this full path.
        logo_line.setScaleRotateViewState(state)
        logo_line.setDestVeRange(VeRange(0, clips[0].getTrimEnd()))
        return logo_line
    }

    // One ADD change for clips at position is turned into DEL while isBusy. It is always followed
    // by the EffectModify() entry.
    override fun createModifies(): List<BaseOperate.Modify> {
        val ops: MutableList<BaseOperate.Modify> = ArrayList()
        val add: BaseOperate.Modify = BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_ADD, clips)
        add.position = position
        if (isBusy) {
            add.type = BaseOperate.ModifyType.MODIFY_TYPE_DEL
        }
        ops.add(add)
        ops.add(BaseOperate.EffectModify())
        return ops
    }

    override fun createRefreshEvent(engine: IEngine): PlayerRefreshListener.RefreshEvent {
        if (rebuildOnRefresh) {
            val event = PlayerRefreshListener.RefreshEvent()
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
            return event
        }
        return super.createRefreshEvent(engine)
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine): Boolean {
        val clipOperateAdd = super.executeSimple(engine)
        Log.d(TAG, "clipOperateAdd=$clipOperateAdd")
        var result = true
        if (clipOperateAdd) {
            // position is the index the parent insert used, so this is the newly added ending
            // clip.
            val clip = StoryboardClips.getClip(engine.storyboard, position)
            // The same value is passed as the last argument to all three addEffectToClip calls.
            val iGroupIdBackTail = StoryboardUtils.getPreviewSize(engine.storyboard)
            // 片尾加logo
            val iResLogo = EffectAudioUtils.addEffectToClip(clip, createLogoEffect(engine.engineSize, engine.previewSize), iGroupIdBackTail)
            // 片尾加logo_line
            val iResLogoLine = EffectAudioUtils.addEffectToClip(clip, createLogoLineEffect(engine.engineSize, engine.previewSize), iGroupIdBackTail)
            // 片尾加字幕贴纸-泡泡框
            val dataModel = createBubbleEffect(engine.engineSize, engine.previewSize)
            if (dataModel.getScaleRotateViewState() != null) {
                dataModel.getScaleRotateViewState().setAnimOn(false)
            }
            val iResSubtitle = EffectAudioUtils.addEffectToClip(clip, dataModel, iGroupIdBackTail)
            Log.d(TAG, "clipOperateAdd insertClipEffect iResLogo=$iResLogo")
            Log.d(TAG, "clipOperateAdd insertClipEffect iResLogoLine=$iResLogoLine")
            Log.d(TAG, "clipOperateAdd insertClipEffect iResSubtitle=$iResSubtitle")
            // Only the logo result decides the return value: a nonzero iResLogo gives false, while
            // the line and bubble results are only logged. If the parent insert fails, the method
            // returns false through clipOperateAdd.
            if (iResLogo != 0) {
                result = false
            }
        }
        return result
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeComplex(engine: IEngine): Boolean {
        // Undo removes the clip at position, passing clips[0] as the model that was inserted
        // there.
        return ClipRemoveOperate(position, clips[0]).executeSimple(engine)
    }

    // Always undoable; the undo path is executeComplex above.
    override fun canUndo(): Boolean {
        return true
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun needsStoryboard(): Boolean {
        return false
    }

    companion object {
        const val TAG = "ClipOperateAddEnd"
    }
}
