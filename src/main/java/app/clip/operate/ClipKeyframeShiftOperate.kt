/*
 * Adjusts the speed and timing data of one clip on a clone of the given clip model, with the step
 * chosen by operationType. executeSimple needs an engine and an initialised clone. applyOperation
 * then routes 7, 11, 13 and 53 to the time adjustment, 3 to the speed curve and 17 to the speed
 * reset, and does nothing for any other value. Each step returns early unless the clip exists and
 * has at least one effect in group -11. shiftKeyFrames separately rewrites the relative times of
 * an effect's shift and scale keyframes. The operation reports no modifies and requests a clip
 * refresh.
 */
package app.clip.operate

import app.effect3.StoryboardClips
import app.effect4.EffectPropertyUtils
import app.effect5.ClipSpeedUtils
import app.keyframe.util.EffectKeyFrameUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import jallarix.engine.clip.QEffect
import jallarix.engine.storyboard.QStoryboard

class ClipKeyframeShiftOperate(
        private val clipIndex: Int,
        val operationType: Int,
        clipModel: ClipModelV2?
) : BaseClipOperate() {

    var offset = 0
    lateinit var mClipModel: ClipModelV2
    var needsRefresh = false

    /**
     * mClipModel holds the clone. When clipModel is null or clone throws, the field stays
     * uninitialised, and executeSimple checks for that before any step runs.
     */
    init {
        try {
            if (clipModel != null) {
                mClipModel = clipModel.clone()
            }
        } catch (e: CloneNotSupportedException) {
        }
    }

    fun applyOperation(storyboard: QStoryboard?) {
        if (null == storyboard) return
        // A missing clip at clipIndex ends the call before any step.
        StoryboardClips.getClip(storyboard, clipIndex) ?: return
        when (operationType) {
            7, 11, 13, 53 -> {
                applyTimeAdjust(storyboard)
            }
            3 -> {
                applySpeedCurve(storyboard)
            }
            17 -> {
                resetSpeed(storyboard)
            }
            else -> {
            }
        }
    }

    fun applySpeedCurve(storyboard: QStoryboard?) {
        if (null == storyboard) return
        val clip = StoryboardClips.getClip(storyboard, clipIndex) ?: return
        val effectCount = EffectPropertyUtils.getEffectCountByGroup(clip, -11)
        if (effectCount <= 0) return
        if (mClipModel.curveSpeed != ClipModelV2.CurveSpeedType.SPEED_NONE) {
            val points = mClipModel.points
            if (points != null) {
                val pointCount = points.size
            }
        }
        // Same calculation as applyTimeAdjust: the source duration and the cloned model's timeline
        // length go to calcForwardOffset.
        val sd = ClipSpeedUtils.calcSourceDuration(storyboard, mClipModel, clipIndex)
        val vd = mClipModel.timelineLength
        ClipSpeedUtils.calcForwardOffset(storyboard, mClipModel, sd, vd, clipIndex)
    }

    fun resetSpeed(storyboard: QStoryboard?) {
        if (null == storyboard) return
        val clip = StoryboardClips.getClip(storyboard, clipIndex) ?: return
        val effectCount = EffectPropertyUtils.getEffectCountByGroup(clip, -11)
        if (effectCount <= 0) return
        // Only the cloned model's curve speed is reset; this method makes no storyboard call.
        mClipModel.resetCurveSpeed()
    }

    fun applyTimeAdjust(storyboard: QStoryboard?) {
        if (null == storyboard) return
        val clip = StoryboardClips.getClip(storyboard, clipIndex) ?: return
        val effectCount = EffectPropertyUtils.getEffectCountByGroup(clip, -11)
        if (effectCount <= 0) return
        val sd = ClipSpeedUtils.calcSourceDuration(storyboard, mClipModel, clipIndex)
        val vd = mClipModel.timelineLength
        ClipSpeedUtils.calcForwardOffset(storyboard, mClipModel, sd, vd, clipIndex)
    }

    // Moves the shift and scale keyframes of the effect to their new relative times
    fun shiftKeyFrames(keyframeTimes: List<Int>?, effect: QEffect, startPosition: Int, mixedDuration: Int, storyboard: QStoryboard) {
        // Times are read by the position of each shiftX keyframe, so keyframeTimes and the shiftY
        // list need at least as many entries as the shiftX list.
        if (keyframeTimes == null || keyframeTimes.isEmpty()) return
        val xList = EffectKeyFrameUtils.getKeyframeAttributes(effect, "u_shiftX")
        val yList = EffectKeyFrameUtils.getKeyframeAttributes(effect, "u_shiftY")
        val scaleXLis = EffectKeyFrameUtils.getKeyframeAttributes(effect, "u_scaleX")
        val scaleYList = EffectKeyFrameUtils.getKeyframeAttributes(effect, "u_scaleY")
        var xSubList: KeyAttributeInfo?
        var ySubList: KeyAttributeInfo?
        var scaleXSubLis: KeyAttributeInfo?
        var scaleYSubList: KeyAttributeInfo?
        val kfSize = scaleXLis.size
        val totalSize = xList.size
        if (totalSize > 0) {
            for (i in 0 until totalSize) {
                val time = keyframeTimes[i]
                xSubList = xList[i]
                ySubList = yList[i]
                // Scale keyframes move only when their count matches the shiftX count. With 3
                // shift and 2 scale keyframes, the scale times stay as they were.
                if (kfSize == totalSize) {
                    scaleXSubLis = scaleXLis[i]
                    scaleYSubList = scaleYList[i]
                } else {
                    scaleXSubLis = null
                    scaleYSubList = null
                }
                val projectedTime: Int
                // Keyframes before startPosition get a negative time from their position:
                // totalSize 4 and i 1 gives -3.
                if (time < startPosition) {
                    projectedTime = i - totalSize
                    xSubList.relativeTime = projectedTime
                    ySubList.relativeTime = projectedTime
                    if (scaleXSubLis != null) scaleXSubLis.relativeTime = projectedTime
                    if (scaleYSubList != null) scaleYSubList.relativeTime = projectedTime
                } else {
                    // Later keyframes take their offset from startPosition, convert it through
                    // calcForwardTrimLength, then subtract mixedDuration. A trim length of 1500
                    // with mixedDuration 500 gives 1000.
                    val forwardTrimLen = ClipSpeedUtils.calcForwardTrimLength(storyboard, mClipModel, clipIndex, time - startPosition)
                    projectedTime = forwardTrimLen - mixedDuration
                    xSubList.relativeTime = projectedTime
                    ySubList.relativeTime = projectedTime
                    if (scaleXSubLis != null) scaleXSubLis.relativeTime = projectedTime
                    if (scaleYSubList != null) scaleYSubList.relativeTime = projectedTime
                }
            }
            // Write the adjusted keyframes back
            EffectKeyFrameUtils.saveKeyframeList(effect, "u_shiftX", xList)
            EffectKeyFrameUtils.saveKeyframeList(effect, "u_shiftY", yList)
            // The scale lists are saved even when they were left unchanged.
            EffectKeyFrameUtils.saveKeyframeList(effect, "u_scaleX", scaleXLis)
            EffectKeyFrameUtils.saveKeyframeList(effect, "u_scaleY", scaleYList)
        }
    }

    /**
     * Returns null, so no modify is reported.
     */
    override fun createModifies(): List<BaseOperate.Modify>? {
        return null
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.clipIndex = clipIndex
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP
        return refreshEvent
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        if (engine == null) return false
        if (!::mClipModel.isInitialized) return false
        applyOperation(engine.storyboard)
        return true
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun getWorkType(): Int {
        return 79
    }

    /**
     * Zero or negative deltas leave offset at its previous value, which starts at 0.
     */
    fun setPositiveOffset(delta: Int) {
        if (delta > 0) {
            offset = delta
        }
    }

    /**
     * needsRefresh is set only through this method.
     */
    fun setDirtyFlag(dirty: Boolean) {
        needsRefresh = dirty
    }
}
