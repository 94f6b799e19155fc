package app.clip.operate

import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.clip.ClipChromaInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.StoryboardClips

/**
 * Green screen (chroma key) operation on a clip
 */
class ClipChromaOperate(clipModel: ClipModelV2, newParam: ClipChromaInfo?, chromaInfo: ClipChromaInfo?
) : BaseClipOperate() {
    /**Green screen removed clip*/
    var clipModel: ClipModelV2 = clipModel
    /**Newly set parameters*/
    var chromaInfo: ClipChromaInfo? = newParam
    /**Old green screen removed parameters for canceling operations*/
    var previewChromaInfo: ClipChromaInfo? = chromaInfo
    /**Green screen effect*/
    private val CHROMA_KEY_MODE = 0x31

    override fun executeSimple(engine: IEngine?): Boolean {
        return applyChroma(engine, false)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return applyChroma(engine, true)
    }

    /**
     * Apply green screen effects
     * @param engine Engine
     * @param isPreview true applies [previewChromaInfo] instead of [chromaInfo]
     * @return Whether to apply green screen effects
     */
    fun applyChroma(engine: IEngine?, isPreview: Boolean): Boolean {
        if (engine == null) {
            return false
        }
        // The index is looked up from uniqueId on every call instead of being stored.
        val clipIndex = engine.clipApi.getClipIndexByFile(clipModel.uniqueId)
        val result = StoryboardClips.addEffectAtStart(engine.storyboard, clipIndex, "assets_android://jallarix/collage/0x4B00000000010001.xyt", CHROMA_KEY_MODE)
        // If the effect cannot be added, the model keeps its current chroma info.
        if (result != 0) {
            return false
        }
        // dest may be null; it is passed unchanged to both setClipChroma and setChromaInfo.
        val dest: ClipChromaInfo? = if (isPreview) previewChromaInfo else chromaInfo
        val setResult: Int = StoryboardClips.setClipChroma(engine.storyboard, clipIndex, dest, CHROMA_KEY_MODE)
        //Save the applied green screen parameters to the model
        if (setResult == 0) {
            clipModel.setChromaInfo(dest)
            return true
        }
        return false
    }

    override fun canUndo(): Boolean {
        return false
    }

    override fun getOperateType(): Int {
        return 77
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = arrayListOf<BaseOperate.Modify>()
        modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, arrayListOf(clipModel)))
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent? {
        if (engine == null) {
            return null
        }
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        // The index comes from the same lookup as in applyChroma; with no engine, no event is
        // returned.
        refreshEvent.clipIndex = engine.clipApi.getClipIndexByFile(clipModel.uniqueId)
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY
        return refreshEvent
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }
}
