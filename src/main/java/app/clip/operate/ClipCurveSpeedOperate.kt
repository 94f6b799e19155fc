/*
 * Applies a curve speed, given as a list of speed points and a keep-duration flag, to one
 * storyboard clip. executeSpeed runs a fixed sequence. It may first run a SpeedCurveHandler
 * pre-pass when the clip already has curve points, and it adapts keyframe times to the old speed.
 * It then writes the points and flag through applyClipSpeed and reopens and readjusts the clip.
 * Afterwards it converts keyframes back, updates theme transitions, shifts keyframes on flipped
 * clips, and finally runs a second handler whose changed and bound effects are recorded.
 * createRefreshEvent rebuilds the player and seeks to the clip's start, and undo is offered only
 * when speedEnabled is set.
 */
package app.clip.operate

import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate.ClipModify
import com.dordeno.mobile.engine.work.BaseOperate.EffectModify
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.BaseOperate.ModifyType
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.keyframe.util.KeyFrameUtils
import app.effect.shift.SpeedCurveHandler
import app.effect3.StoryboardClips
import jallarix.engine.base.QRange
import jallarix.engine.storyboard.QStoryboard
import jallarix.utils.QPoint

class ClipCurveSpeedOperate(
    val clipList: List<ClipModelV2>,
    val clipIndex: Int,
    val speedType: ClipModelV2.CurveSpeedType,
    private val speedPoints: MutableList<QPoint>,
    val keepDuration: Boolean,
    private val applyToAll: Boolean,
    val speedEnabled: Boolean = true,
    val updateOnly: Boolean = false
 ) : BaseClipOperate() {
 
     var currentClip: ClipModelV2? = null
 
     override fun getOperateType(): Int {
         return 53
     }
 
     override fun createModifies(): List<Modify> {
         val modifies = ArrayList<Modify>()
         modifies.add(ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
         modifies.add(EffectModify())
         return modifies
     }
 
     override fun createRefreshEvent(engine: IEngine?): RefreshEvent {
         val refreshEvent = RefreshEvent()
         if (speedEnabled) {
             // The index is looked up again by the clip's unique id, so the seek uses the clip's
             // current storyboard position. The engine must be non-null on this path.
             val index = engine!!.getClipApi().getClipIndexByFile(clipList[clipIndex].getUniqueId())
             val clipStart = StoryboardClips.getClipTime(engine.getStoryboard(), index)
             refreshEvent.seekTime = clipStart
         } else {
             // With speed disabled, only updateOnly sets a seek to 0. Otherwise seekTime keeps the
             // RefreshEvent default.
             if (updateOnly) {
                 refreshEvent.seekTime = 0
             }
         }
         refreshEvent.refreshType = OperaRefreshType.TYPE_REBUILD
         return refreshEvent
     }
 
     @Throws(CloneNotSupportedException::class)
     override fun executeSimple(engine: IEngine): Boolean {
         return executeSpeed(engine)
     }
 
     override fun executeComplex(engine: IEngine?): Boolean {
         return false
     }

     // Undo swaps the storyboard back.
     override fun needsEngineRebuild(): Boolean {
         return true
     }
 
     @Throws(CloneNotSupportedException::class)
     fun executeSpeed(engine: IEngine?): Boolean {
         if (engine == null) return false
 
         // 判断是否有曲线变速点
         var hasKeyFrame = false
         val csSceneQPoints = StoryboardClips.getClipPoints(engine.getStoryboard(), clipIndex)
         // The pre-pass runs only when the clip already carries curve points and speed is enabled.
         // If it fails, the edit returns false before the storyboard is touched, and if it
         // succeeds, the later handler is told that keyframes exist.
         if (csSceneQPoints != null && csSceneQPoints.isNotEmpty() && speedEnabled) {
             val helper = SpeedCurveHandler(engine, clipIndex, true)
             if (!helper.executeSimple(engine)) return false
             hasKeyFrame = true
         }
 
         // The main handler is created before any change but runs only at the end, after every
         // other step has succeeded.
         val handler = if (!speedEnabled) null else SpeedCurveHandler(engine, clipIndex, false, hasKeyFrame)
 
         // 速度不为 1 时，转换关键帧时间
         val currentClip = clipList[clipIndex]
         // Keyframe times are adapted only for a non-unit speed factor on an enabled clip with key
         // attributes. With existing curve points they are converted directly. Otherwise the speed
         // is reset to 1 and the times are scaled.
         if (currentClip.getSpeedFactor() != 1.0f && speedEnabled && currentClip.hasKeyAttributes()) {
             if (csSceneQPoints != null && csSceneQPoints.isNotEmpty()) {
                 KeyFrameUtils.convertKeyFrameTimes(engine.getStoryboard(), currentClip, clipIndex, true)
             } else {
                 StoryboardClips.setClipSpeed(engine.getStoryboard(), clipIndex, 1.0f)
                 val curClipModel = StoryboardClips.getClipModel(engine.getStoryboard(), clipIndex)
                 // Worked example: a timeline length of 10000 and a keyframe set duration of 2000
                 // give an interval of 8000. That interval is then used as the target of the ratio
                 // scaling from the clip's adjusted length.
                 val keyFrameIntervalDuration = curClipModel.getTimelineLength() - curClipModel.getKeyframeSet().duration
 
                 KeyFrameUtils.scaleKeyFrameTimesByRatio(
                     currentClip,
                     currentClip.getAdjustedLength(),
                     keyFrameIntervalDuration
                 )
             }
         }
 
         // 应用速度到 Engine
         val result = applyClipSpeed(
             engine.getStoryboard(),
             clipIndex,
             speedType,
             speedPoints,
             keepDuration
         ) and
                 // Kotlin's infix `and` does not short-circuit, so the reopen and adjust
                 // operations run even if applyClipSpeed failed. result is true only when all
                 // three succeed.
                 ClipReopenOperate(clipList, clipIndex, applyToAll).executeSimple(engine) and
                 ClipAdjustOperate(clipIndex, 0.0f, clipList[clipIndex].getAlpha(), false).executeSimple(engine)

         if (!result) return false

         // After the new speed is in place, keyframe times are converted back (false), and the
         // clip's sub-plugins are reapplied for the same clip.
         if (speedEnabled && currentClip.hasKeyAttributes()) {
             KeyFrameUtils.convertKeyFrameTimes(engine.getStoryboard(), currentClip, clipIndex, false)
             ClipSubPluginOperate(currentClip, null, clipIndex).executeSimple(engine)
         }

         // The theme update runs on every successful path and its return value is ignored. Its
         // transitions are copied into transitionMap.
         val themeUpdateOperate = ThemeUpdateOperate()
         themeUpdateOperate.executeSimple(engine)
         transitionMap.putAll(themeUpdateOperate.getTransitionMap())

         if (currentClip.isFlipped()) {
             // The clip model is read back from the storyboard so that the keyframe shift sees the
             // timing after the speed change.
             val newClipModel = StoryboardClips.getClipModel(engine.getStoryboard(), clipIndex)
             ClipKeyframeShiftOperate(clipIndex, getOperateType(), newClipModel).executeSimple(engine)
         }

         if (speedEnabled && handler != null) {
             if (!handler.executeSimple(engine)) return false
             // Changed effects are recorded as modified and bound effects as removed. A handler
             // failure returns false after all the earlier storyboard changes have already been
             // made.
             modifyEffects.addAll(handler.changedEffects)
             removedEffects.addAll(handler.boundEffects)
         }

         return true
     }
 
     fun applyClipSpeed(
         storyboard: QStoryboard,
         clipIndex: Int,
         speedType: ClipModelV2.CurveSpeedType,
         speedPoints: MutableList<QPoint>,
         keepDuration: Boolean
     ): Boolean {
         // Any nonzero status from a storyboard setter returns false. The points are written
         // before the flag, and both are written before the clipList check.
         val clip = StoryboardClips.getClip(storyboard, clipIndex) ?: return false
 
         if (StoryboardClips.setClipPoints(storyboard, clipIndex, speedPoints.toTypedArray()) != 0) return false
         if (StoryboardClips.setClipFlag(storyboard, clipIndex, keepDuration) != 0) return false
         if (clipList.isEmpty()) return false
 
         // An out-of-range index skips the model update but still returns true.
         val clipModel = clipList.getOrNull(clipIndex)
         clipModel?.let {
             val timeRange = clip.getProperty(12292) as QRange
             // 设置新的时间范围
             val startTime = timeRange.get(0)
             val duration = timeRange.get(1)
             it.setTimelineStart(startTime)
             it.setTimelineLength(duration)
             it.setEnabled(keepDuration)
         }
         return true
     }
 
     override fun canUndo(): Boolean {
         return speedEnabled
     }

     fun isSpeedEnabled(): Boolean {
         return speedEnabled
     }
 }
