package app.clip.operate

import android.text.TextUtils
import app.EngineFacade
import app.effect4.ClipUtilsKt
import com.dordeno.mobile.engine.entity.VeMSize
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.effect.EffectPosInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.StoryboardClips
import jallarix.engine.base.QTransformInfo
import jallarix.engine.base.QUtils
import jallarix.utils.QRect

/**
 * Replaces the material of the clip at [clipIndex] with the file of [sourceClip] and resets its scale.
 */
class ClipScaleOperate(sourceClip: ClipModelV2?, clipIndex: Int, trackIndex: Int, cachedClip: ClipModelV2? = null, reuseOriginal: Boolean = true) : BaseClipOperate() {
    /**
     * Source material Clip
     */
    var sourceClip: ClipModelV2? = null

    /**
     * Original Clip
     */
    var originalClip: ClipModelV2? = null

    /**
     * Final Clip
     */
    var resultClip: ClipModelV2? = null

    /**
     * Used as [originalClip] when set and [reuseOriginal] is false
     */
    var cachedClip: ClipModelV2? = null

    /**
     * When true, [originalClip] is always copied from the clip on the storyboard
     */
    var reuseOriginal = true

    /**
     * Clip array index
     */
    var clipIndex = -1
        private set

    private var trackIndex = -1

    var enabled = true

    init {
        this.sourceClip = sourceClip
        this.clipIndex = clipIndex
        this.trackIndex = trackIndex
        this.cachedClip = cachedClip
        this.reuseOriginal = reuseOriginal
    }

    /**
     * Calculate fill zoom ratio
     */
    fun computeFillScale(renderSize: VeMSize?, srcSize: VeMSize?): Float {
        // Returns 1f unless both sizes are present and renderSize width, renderSize height and
        // srcSize height are nonzero. Example with render 1000x1000: a 500x1000 source is narrower
        // (0.5 < 1) and gives 1000/1000 = 1.0; a 2000x1000 source gives 1000/2000 = 0.5.
        if (renderSize != null && srcSize != null && renderSize.width != 0 && renderSize.height != 0 && srcSize.height != 0) {
            val w1 = renderSize.width
            val h1 = renderSize.height
            val w2 = srcSize.width
            val h2 = srcSize.height
            return if ((w2 * 1f) / h2 < (w1 * 1f) / h1) {
                (h1 * 1f) / h2
            } else {
                (w1 * 1f) / w2
            }
        }
        return 1f
    }

    /**
     * Calculate full zoom ratio
     */
    fun computeFitScale(renderSize: VeMSize?, srcSize: VeMSize?): Float {
        // Same guard as computeFillScale, with the opposite branch choice. With render 1000x1000,
        // a 500x1000 source gives 1000/500 = 2.0 and a 2000x1000 source gives 1000/1000 = 1.0.
        if (renderSize != null && srcSize != null && renderSize.width != 0 && renderSize.height != 0 && srcSize.height != 0) {
            val w1 = renderSize.width
            val h1 = renderSize.height
            val w2 = srcSize.width
            val h2 = srcSize.height
            return if ((w2 * 1f) / h2 < (w1 * 1f) / h1) {
                (w1 * 1f) / w2
            } else {
                (h1 * 1f) / h2
            }
        }
        return 1f
    }

    /**
     * Get effective Clip
     */
    fun getEffectiveClip(): ClipModelV2? {
        // Makes the same choice as createModifies(), so both report the same clip.
        return if (!isBusy) originalClip else resultClip
    }

    /**
     * Calculate the crop zoom ratio
     */
    fun computeCropScale(assetSize: VeMSize?, cropSize: VeMSize?): Float {
        // Returns 1f unless both sizes are present and asset width, asset height and crop height
        // are nonzero. Example: asset 2000x1000 with crop 500x500 gives 2000/500 = 4.0; asset
        // 1000x1000 with crop 1000x500 gives 1000/500 = 2.0.
        if (assetSize != null && cropSize != null && assetSize.width != 0 && assetSize.height != 0 && cropSize.height != 0) {
            val assetW = assetSize.width
            val assetH = assetSize.height
            val cropW = cropSize.width
            val cropH = cropSize.height
            return if ((cropW * 1f) / cropH < (assetW * 1f) / assetH) {
                if (assetW <= cropW) {
                    (cropW * 1f) / assetW
                } else {
                    (assetW * 1f) / cropW
                }
            } else {
                (assetH * 1f) / cropH
            }
        }
        return 1f
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        return applyScale(engine, false)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return applyScale(engine, true)
    }

    /**
     * Writes [resultClip] to the storyboard, or restores [originalClip].
     *
     * @param engine Engine
     * @param isPreview true restores [originalClip]
     * @return whether the clip was written
     */
    fun applyScale(engine: IEngine?, isPreview: Boolean): Boolean {
        // clipIndex must lie within the clip list and sourceClip must have a non-empty filePath.
        // Otherwise this returns false before anything is written.
        if (clipIndex >= 0 && engine != null && engine.clipApi != null && engine.clipApi.clipList != null && clipIndex < engine.clipApi.clipList.size && sourceClip != null && !TextUtils.isEmpty(sourceClip!!.filePath)) {
            val streamSize = engine.engineSize //Get rendering size
            val result = if (isPreview) {
                // Restore the original Clip
                StoryboardClips.insertClipWithOptions(engine.storyboard, originalClip, clipIndex, bizPlayerFrom == 24)
            } else {
                // The clip is looked up again; a null here returns false.
                val clip = engine.clipApi.clipList?.get(clipIndex) ?: return false
                try {
                    // A fresh clone is taken unless reuseOriginal is false and cachedClip is set;
                    // only then is cachedClip used as is.
                    originalClip = if (reuseOriginal || cachedClip == null) {
                        clip.clone()
                    } else {
                        cachedClip
                    }
                    // Both copies are taken before resultClip is changed below.
                    resultClip = clip.clone() //Copy ALL attributes
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
                if (resultClip == null) return false
                // copyClipState runs first, so the isVideo check below sees resultClip after the
                // copy.
                copyClipState(resultClip!!, sourceClip!!)
                if (resultClip!!.isVideo()) {
                    resultClip!!.setTrimStart(0)
                    resultClip!!.setSrcStart(0)
                    resultClip!!.setSrcLength(sourceClip!!.getSrcLength())
                    resultClip!!.setLooped(false)
                    resultClip!!.setSpeedFactor(1f)
                }
                resultClip!!.setReversed(false)

                // Reset the scale when the clip is currently scaled by the fit-to-fill ratio
                val srcInfo = QUtils.getVideoInfo(EngineFacade.getQEngine(), originalClip!!.filePath)
                val oldClipSize = if (srcInfo != null) VeMSize(srcInfo[3], srcInfo[4]) else streamSize
                val fillScale = computeFillScale(streamSize, oldClipSize)
                val currScale = ClipUtilsKt.getClipScale(engine.storyboard, clipIndex)
                val fitScale = computeFitScale(streamSize, oldClipSize)
                // Example with render 1000x1000 and an old clip of 2000x1000: fill 0.5 and fit 1.0
                // give a ratio of 2.0. The scale is reset to 1 only if the current scale is within
                // 0.05 of that.
                if (ClipUtilsKt.isNearlyEqual(fitScale / fillScale, currScale, 0.05f)) {
                    EffectPosInfo.writeClipByScale(resultClip!!.getParams(), 1f)
                }
                resultClip!!.setFilePath(sourceClip!!.filePath) //replace material
                resultClip!!.reversePath = null
                resultClip!!.cropType = ClipModelV2.CropType.CROP_NONE
                resultClip!!.maskInfo = sourceClip!!.maskInfo
                resultClip!!.curveSpeed = ClipModelV2.CurveSpeedType.SPEED_NONE
                resultClip!!.setPoints(null)
                resultClip!!.setOriginalPath(sourceClip!!.getOriginalPath())
                resultClip!!.setReversePath(sourceClip!!.getReversePath())
                StoryboardClips.insertClipWithOptions(engine.storyboard, resultClip, clipIndex, bizPlayerFrom == 24)
            }
            // This runs after the insert on both paths, whatever the insert returned.
            EffectRemoveOperate(clipIndex).executeSimple(engine) //Remove effect

            // Uses ?. because resultClip is still null when only the isPreview branch has run.
            resultClip?.setHasCameraTrack(false)
            resultClip?.setCameraTrackActive(false)

            val themeUpdate = ThemeUpdateOperate()
            themeUpdate.executeSimple(engine)
            transitionMap.putAll(themeUpdate.transitionMap)
            // A nonzero insert code gives false, even though the effect removal and theme update
            // above have already run.
            return result == 0
        }
        return false
    }

    override fun needsEngineRebuild(): Boolean {
        // Always true when enabled is false, whatever bizPlayerFrom is.
        return bizPlayerFrom != 24 || !enabled
    }

    /**
     * Copy part of the content of two clips and return the clip with new attributes
     * @param resultModel Clip that receives the new attributes
     * @param srcModel The source of the copy
     * @return The clip assigned properties
     */
    fun copyClipState(resultModel: ClipModelV2, srcModel: ClipModelV2): ClipModelV2 {
        resultModel.setFilePath(srcModel.filePath)
        resultModel.setVideo(srcModel.isVideo())
        if (!resultModel.isVideo()) resultModel.setSpeedFactor(1f)
        resultModel.srcLength = srcModel.srcLength
        resultModel.maskInfo = null
        resultModel.rawCropRect = QRect(0, 0, 10000, 10000)
        resultModel.transformInfo = QTransformInfo()
        // resultModel is changed in place and returned; the caller above ignores the return value.
        return resultModel
    }

    override fun canUndo(): Boolean {
        return enabled
    }

    override fun getOperateType(): Int {
        return 54
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = arrayListOf<BaseOperate.Modify>()
        val clips = arrayListOf<ClipModelV2?>()
        if (!isBusy) {
            clips.add(originalClip)
            modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, clips))
        } else {
            clips.add(resultClip)
            modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, clips))
        }
        modifies.add(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null))
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN
        refreshEvent.seekTime = trackIndex
        refreshEvent.clipIndex = clipIndex
        return refreshEvent
    }
}
