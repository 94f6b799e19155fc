/*
 * Runs a read-only effect query through the effect operation path and leaves the answer in result.
 * apply checks the engine and data model, stores the model as effectDataModel, runs super.apply,
 * creates a new EffectInfoResult and then dispatches on params.type. The position query pairs a
 * start EffectPosInfo with the current one. The track query resolves the clip, its index and
 * layer, the effect and the player, then fills an EffectPosRect from either a 3D transform or a
 * track-point region. Callers read result after apply; a false return means an input or a lookup
 * was missing.
 */
package app.effect

import android.text.TextUtils
import app.effect3.EffectDao
import app.effect4.ClipUtilsKt
import app.effect4.EffectLookupUtils
import app.effect4.EffectValueUtils
import app.effect4.StoryboardUtils
import com.dordeno.mobile.engine.editor.utils.ProgressPosition
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectPosInfo
import com.dordeno.mobile.engine.project.effect.EffectInfoGetType
import com.dordeno.mobile.engine.project.effect.EffectQueryParams
import com.dordeno.mobile.engine.project.effect.EffectSearchParams
import com.dordeno.mobile.engine.project.effect.EffectPosInfoPair
import com.dordeno.mobile.engine.project.effect.EffectPosRect
import com.dordeno.mobile.engine.project.effect.EffectInfoGetRequest
import com.dordeno.mobile.engine.project.effect.EffectInfoResult
import com.dordeno.mobile.engine.project.player.PlayerAPI
import com.dordeno.mobile.engine.work.IEngine
import jallarix.engine.base.QTransformInfo
import jallarix.engine.clip.QEffect
import jallarix.utils.QRect

class EffectInfoTask : EffectCreateOperate {
    constructor(params: EffectInfoGetRequest) : super() {
        this.params = params
    }

    var params: EffectInfoGetRequest
    /**
     * Null until apply passes its two checks; each later run replaces it with a new
     * EffectInfoResult, so nothing carries over between calls.
     */
    var result: EffectInfoResult? = null

    /**
     * Falls back to 0 when no data model is set.
     */
    override fun getEffectId(): Int {
        val model: EffectDataModel? = params.dataModel
        if (model != null) {
            return model.groupId
        }
        return 0
    }

    /**
     * Fixed values that do not depend on params: this task has no index of its own and reports
     * itself as unavailable.
     */
    override val index: Int
        get() = -1
    override val isAvailable: Boolean
        get() = false

    /**
     * Fails when engine is null or params.dataModel is null. Otherwise it runs the request named by
     * params.type.
     */
    @Throws(CloneNotSupportedException::class)
    override fun apply(engine: IEngine?): Boolean {
        if (engine == null) {
            return false
        }
        if (params.dataModel == null) {
            return false
        }
        // Must be set before super.apply, and applyPositionInfo later reads effectDataModel.groupId
        // from it.
        effectDataModel = params.dataModel
        super.apply(engine)
        result = EffectInfoResult()
        // Types are compared by identity; any type other than these two returns true with an empty
        // result.
        if (params.type === EffectInfoGetType.TYPE_POSITION_INFO) {
            return applyPositionInfo(engine)
        } else if (params.type === EffectInfoGetType.TYPE_TRACK_INFO) {
            return applyTrackInfo(engine)
        }
        return true
    }

    fun applyPositionInfo(engine: IEngine): Boolean {
        val positionInfo: EffectQueryParams? = params.positionInfo
        if (positionInfo == null) {
            return false
        }
        var posInfo: EffectPosInfo
        // Defaults to false when the data model or its trackInfo is null.
        val isTrack: Boolean = params.dataModel?.trackInfo?.isTrack ?: false
        // Track effects find their index by unique id within the group and measure against the
        // engine size; other effects take the index from positionInfo and measure against the
        // storyboard preview size.
        if (isTrack) {
            val index: Int = engine.getEffectApi()
                .getEffectIndexByPath(params.dataModel?.getUniqueId(), params.dataModel?.groupId!!)
            posInfo = EffectDao.getEffectPosInfoOfEffect(
                engine.getStoryboard(),
                params.dataModel?.groupId!!, index, engine.getEngineSize()
            )
        } else {
            posInfo = EffectDao.getEffectPosInfo(
                engine.getStoryboard(),
                positionInfo.getEffectIndex(),
                effectDataModel.groupId,
                StoryboardUtils.getPreviewSize(engine.getStoryboard())
            )
        }
        // The source position is read by index only when positionInfo.isIncludeHidden() holds and getSubIndex() is
        // non-negative. Otherwise it uses the same preview-size lookup as the non-track path.
        if (positionInfo.isIncludeHidden() && positionInfo.getSubIndex() >= 0) {
            val srcPosInfo: EffectPosInfo = EffectDao.getEffectPosInfoByIndex(
                engine.getStoryboard(),
                effectDataModel.groupId,
                positionInfo.getEffectIndex(),
                positionInfo.getSubIndex()
            )
            // This branch replaces the result made in apply with a fresh one before storing the
            // pair, while the other branch writes into the existing one.
            result = EffectInfoResult()
            val fakePair = EffectPosInfoPair()
            // Start holds the source position and end holds the position read above.
            fakePair.setStartPos(srcPosInfo)
            fakePair.setEndPos(posInfo)
            result!!.setPosPair(fakePair)
        } else {
            val srcPosInfo: EffectPosInfo = EffectDao.getEffectPosInfo(
                engine.getStoryboard(),
                positionInfo.getEffectIndex(),
                effectDataModel.groupId,
                StoryboardUtils.getPreviewSize(engine.getStoryboard())
            )
            val fakePair = EffectPosInfoPair()
            fakePair.setStartPos(srcPosInfo)
            fakePair.setEndPos(posInfo)
            result!!.setPosPair(fakePair)
        }
        // Once positionInfo is present, this path always reports success.
        return true
    }

    fun applyTrackInfo(engine: IEngine): Boolean {
        val trackInfo: EffectSearchParams? = params.trackInfo
        if (trackInfo == null) {
            return false
        }
        // Returns true with no rect stored when the effect is not on a track, trackInfo.isEnabled()
        // is false and hasKeyFrames() is false.
        if (!params.dataModel!!.trackInfo.isTrack && !trackInfo.isEnabled() && !params.dataModel!!.hasKeyFrames()) {
            return true
        }
        // The clip is looked up with the destination range's start position used as its id.
        val fakeClip: ClipModelV2? = engine.getClipApi()
            .getClipById(params.dataModel!!.getDestVeRange().getPosition().toLong())
        if (fakeClip == null) {
            return false
        }

        if (TextUtils.isEmpty(fakeClip.getUniqueId())) {
            return false
        }
        // The clip must resolve to a non-negative index, and getClipLayer() for that index must also be
        // non-negative.
        val index: Int = engine.getClipApi().getClipIndexByFile(fakeClip.getUniqueId())
        if (index < 0) {
            return false
        }

        if (engine.getClipApi().getClipLayer(index) < 0) {
            return false
        }
        // The returned position selects how keyTime and trackIndex are set below; a null result
        // fails the query.
        val position: ProgressPosition? =
            ClipUtilsKt.getProgressPosition(engine.getClipApi(), fakeClip, trackInfo.getTrackIndex())
        if (position == null) {
            return false
        }

        // The index is resolved by unique id within the group and a negative value fails the
        // query; the effect object is then fetched from the storyboard's data clip by group and
        // this index.
        val effectIndex: Int = engine.getEffectApi()
            .getEffectIndexByPath(params.dataModel!!.getUniqueId(), params.dataModel!!.groupId)
        if (effectIndex < 0) {
            return false
        }
        val effect: QEffect? = EffectLookupUtils.getEffectByGroup(
            engine.getStoryboard().getDataClip(),
            params.dataModel!!.groupId,
            effectIndex
        )
        if (effect == null) {
            return false
        }

        val playerApi: PlayerAPI? = engine.getPlayerApi()
        if (playerApi == null) {
            return false
        }

        // Example: for POSITION_CURR with trackInfo.getTrackIndex() = 1500 and getDestVeRange().getPosition() = 1000, keyTime = 500
        // and trackIndex stays playerApi.getCurrentTime(). POSITION_BEFORE sets both to 0. POSITION_AFTER sets
        // both to -1.
        val keyTime: Int
        var trackIndex: Int = playerApi.getCurrentTime()
        when (position) {
            ProgressPosition.POSITION_BEFORE -> {
                trackIndex = 0
                keyTime = trackIndex
            }

            ProgressPosition.POSITION_CURR -> {
                keyTime = trackInfo.getTrackIndex() - params.dataModel!!.getDestVeRange().getPosition()
            }

            ProgressPosition.POSITION_AFTER -> {
                keyTime = -1
                trackIndex = keyTime
            }

            else -> {
                // Any other ProgressPosition value fails the query.
                return false
            }
        }
        val rect = EffectPosRect()
        // Clip index 0 or 1 reads a 3D transform, 2 reads a track-point region, and any other
        // value returns true without storing the rect.
        rect.setDisplayIndex(trackInfo.getClipIndex())
        when (trackInfo.getClipIndex()) {
            0, 1 -> {
                var veMSize: QTransformInfo? = null
                // When hasKeyFrames() holds, the transform is read at keyTime. Otherwise the static
                // transform is used.
                if (params.dataModel!!.hasKeyFrames()) {
                    veMSize = effect.getKeyFrame3DTransformInfo(keyTime) // 使用关键帧播放位置
                } else {
                    veMSize = effect.get3DTransformInfo()
                }
                // The rect is stored even when the transform is null; only the return value
                // reports that case.
                rect.setPosInfo(
                    EffectValueUtils.buildPosInfo(
                        veMSize,
                        engine.getEngineSize()
                    )
                )
                result!!.setPosRect(rect)
                return veMSize != null
            }

            2 -> {
                // trackIndex is the current player time for POSITION_CURR, 0 for POSITION_BEFORE
                // and -1 for POSITION_AFTER.
                val trackPointRegion: QRect? = effect.getTrackPointRegion(trackIndex)
                rect.setRect(trackPointRegion)
                result!!.setPosRect(rect)
                return trackPointRegion != null
            }
        }
        return true
    }
}
