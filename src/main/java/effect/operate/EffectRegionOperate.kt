/*
 * Samples an effect's placement at the current time and keeps the result in public fields for the
 * caller to read once apply returns true. apply resolves a chain of engine lookups: the clip found
 * by the effect's destination position, then that clip's index and layer value, then the effect's
 * index and object. It returns false at the first lookup that fails. It then sorts the current
 * time into before, inside or after the clip, writes two time properties to the effect object, and
 * reads back either a 3D transform with derived position info (keyframe mode) or a tracked region.
 */
package effect.operate

import android.text.TextUtils
import android.util.Log
import app.effect.EffectCreateOperate
import app.effect4.ClipUtilsKt
import app.effect4.EffectLookupUtils
import app.effect4.EffectValueUtils
import com.dordeno.mobile.engine.editor.utils.ProgressPosition
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectPosInfo
import com.dordeno.mobile.engine.work.IEngine
import jallarix.engine.base.QTransformInfo
import jallarix.utils.QRect

class EffectRegionOperate(
    var currEffectDataModel: EffectDataModel,
    var keyFrameMode: Boolean,
    private val currentTime: Int,
) : EffectCreateOperate() {
    /**
     * Written only by apply. Keyframe mode sets transformInfo and posInfo, the other mode sets
     * region, and values from an earlier run in the other mode are left in place.
     */
    var region: QRect? = null
    var transformInfo: QTransformInfo? = null
    var posInfo: EffectPosInfo? = null

    /**
     * Builds a readable edge list for logging, or the literal "null" when no rect is given.
     */
    fun rectToString(rect: QRect?): String {
        return if (rect == null) {
            "null"
        } else "left = " + rect.left + ", top = " + rect.top
                .toString() + ", right = " + rect.right.toString() + ", bottom = " + rect.bottom
    }

    override fun apply(engine: IEngine?): Boolean {
        if (currEffectDataModel.destVeRange == null) return false

        if (currEffectDataModel.destVeRange.getPosition() < 0) return false

        if (engine == null) return false

        val clipModel =
            engine.clipApi.getClipById(currEffectDataModel.destVeRange.getPosition().toLong()) ?: return false

        if (TextUtils.isEmpty(clipModel.getUniqueId())) return false

        val clipIndex = engine.clipApi.getClipIndexByFile(clipModel.getUniqueId())

        if (clipIndex < 0) return false

        val effectIndex =
            engine.effectApi.getEffectIndexByPath(currEffectDataModel.getUniqueId(), currEffectDataModel.groupId)

        if (effectIndex < 0) return false

        val effectObj = EffectLookupUtils.getEffectByGroup(
            engine.getStoryboard().dataClip,
            currEffectDataModel.groupId, effectIndex
        )

        if (effectObj == null) return false

        val playerState = engine.playerApi?.state

        // The layer value is used as the clip's start time: it is subtracted from currentTime
        // below and must not be negative.
        val clipStartTime = engine.clipApi.getClipLayer(clipIndex)

        if (clipStartTime < 0) return false

        val position = ClipUtilsKt.getProgressPosition(engine.clipApi, clipModel, currentTime)

        if (playerState == null) return false

        // Before the clip every time is 0, after it every time is -1
        val clipOffset: Int
        val timeStamp: Int
        val keyFrameTime: Int
        // Inside the clip, with currentTime 5000, a clip start of 2000 and a destination position
        // of 1000, this gives clipOffset 3000 and keyFrameTime 4000, while timeStamp takes the
        // player state value.
        when (position) {
            ProgressPosition.POSITION_CURR -> {
                clipOffset = currentTime - clipStartTime
                timeStamp = playerState
                keyFrameTime = currentTime - currEffectDataModel.destVeRange.getPosition()
            }

            ProgressPosition.POSITION_BEFORE -> {
                clipOffset = 0
                timeStamp = 0
                keyFrameTime = 0
            }

            ProgressPosition.POSITION_AFTER -> {
                clipOffset = -1
                timeStamp = -1
                keyFrameTime = -1
            }

            else -> return false
        }

        // A nonzero return from setProperty counts as failure here, so the timestamp property is
        // only written after the offset property succeeds.
        if (effectObj.setProperty(4374, clipOffset) != 0) return false

        val timeStampResult = effectObj.setProperty(4368, timeStamp)

        Log.i("TestTime: ", " dwVideoTimeStamp = $timeStamp")

        // The result is checked after the log line, so the timestamp is logged even when setting
        // it failed.
        if (timeStampResult != 0) return false

        // Success in this branch depends only on a transform being found. posInfo is rebuilt from
        // it and the display size either way.
        if (keyFrameMode) {
            if (currEffectDataModel.hasKeyFrames()) {
                transformInfo = effectObj.getKeyFrame3DTransformInfo(keyFrameTime)
            } else {
                transformInfo = effectObj.get3DTransformInfo()
            }
            val displaySize = engine.getDisplaySize()
            posInfo = EffectValueUtils.buildPosInfo(transformInfo, displaySize)
            return transformInfo != null
        } else {
            // The region is sampled at timeStamp, so times before the clip read at 0 and times
            // after it read at -1.
            region = effectObj.getTrackPointRegion(timeStamp)
            return region != null
        }
    }

    override fun getEffectId(): Int {
        return currEffectDataModel.groupId
    }

    override fun getOperateType(): Int {
        return 41
    }

    override fun isReversible(): Boolean {
        return true
    }
}
