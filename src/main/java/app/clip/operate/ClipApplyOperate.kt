/*
 * Replaces the clip at clipIndex on the storyboard with one of two clip models: executeSimple
 * writes newModel and executeComplex writes targetModel. writeClip returns 0 on success, or the
 * first nonzero code from the clip lookup, the file check or the source replacement, and
 * applyToStoryboard turns that into a Boolean. createModifies reports getLastClip as a single
 * update, and createRefreshEvent asks the player to reopen clipIndex.
 */
package app.clip.operate

import app.effect4.ClipUtilsKt
import app.effect4.FileChecker
import com.dordeno.mobile.engine.kit.ClipAttributeUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.StoryboardClips
import jallarix.engine.storyboard.QStoryboard

class ClipApplyOperate(
        /**Adjusted Clip model*/
        private val newModel: ClipModelV2,
        private val targetModel: ClipModelV2,
        private val clipIndex: Int,
        /**Refresh start time*/
        private val refreshIndex: Int
) : BaseClipOperate() {

    override fun executeSimple(engine: IEngine?): Boolean {
        return applyToStoryboard(engine, false)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return applyToStoryboard(engine, true)
    }

    /**
     * Apply new Clip to the storyboard
     * @param engine Engine
     * @param isPreview true writes [targetModel] instead of [newModel]
     * @return Result
     */
    fun applyToStoryboard(engine: IEngine?, isPreview: Boolean): Boolean {
        if (engine == null) {
            return false
        }
        val clip = if (isPreview) {
            targetModel
        } else {
            newModel
        }
        return writeClip(engine.storyboard, clip) == 0
    }

    /**
     * Write new clip to the engine
     */
    fun writeClip(storyboard: QStoryboard, clip: ClipModelV2): Int {
        // When no clip exists at clipIndex this returns 1 before the file is checked or anything
        // is written.
        val qClip = StoryboardClips.getClip(storyboard, clipIndex) ?: return 1

        // A nonzero check code is returned unchanged before the storyboard is touched.
        val result = FileChecker.check(clip.getFilePath())
        if (result != 0) {
            return result
        }
        ClipUtilsKt.onClipInserted(storyboard, clipIndex, clip)
        //Write properties
        ClipAttributeUtils.saveClipAttribute(clip.getAttributes(), qClip)
        //Replace the material
        val sourceResult = ClipUtilsKt.replaceSource(qClip, clip.getFilePath(), clip)
        // A failed replacement returns its code, but onClipInserted and the attributes saved above
        // have already been applied to the storyboard.
        if (sourceResult != 0) {
            return sourceResult
        }
        qClip.setProperty(12321, true)
        ClipUtilsKt.applyCropRect(qClip, clip)
        //Set transform attribute
        ClipUtilsKt.mergeTransformProps(qClip, clip.getParams(), clip.getParams())

        return 0
    }

    fun getLastClip(): ClipModelV2 {
        // While isUndo() is true this returns targetModel, otherwise newModel.
        return if (isUndo()) {
            targetModel
        } else {
            newModel
        }
    }

    // executeComplex writes targetModel back, so no storyboard swap is needed.
    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun canUndo(): Boolean {
        return true
    }

    override fun getOperateType(): Int {
        return 73
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = arrayListOf<BaseOperate.Modify>()
        val clips = arrayListOf<ClipModelV2>()
        clips.add(getLastClip())
        modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, clips))
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN
        // seekTime carries refreshIndex, the refresh start time, and clipIndex names the clip to
        // reopen.
        refreshEvent.seekTime = refreshIndex
        refreshEvent.clipIndex = clipIndex
        return refreshEvent
    }
}
