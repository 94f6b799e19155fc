package app.effect

import android.text.TextUtils
import app.effect3.EffectDao
import app.effect4.ClipUtils
import app.effect4.EffectUtils
import app.effect4.StoryboardUtils
import com.dordeno.mobile.engine.editor.utils.ProgressPosition
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectPosInfo
import com.dordeno.mobile.engine.project.effect.EffectInfoGetType
import com.dordeno.mobile.engine.project.effect.b_2
import com.dordeno.mobile.engine.project.effect.c_2
import com.dordeno.mobile.engine.project.effect.d_2
import com.dordeno.mobile.engine.project.effect.e_2
import com.dordeno.mobile.engine.project.effect.f_2
import com.dordeno.mobile.engine.project.effect.g_2
import com.dordeno.mobile.engine.project.player.PlayerAPI
import com.dordeno.mobile.engine.work.IEngine
import jallarix.engine.base.QTransformInfo
import jallarix.engine.clip.QEffect
import jallarix.utils.QRect

class EffectInfoTask : EffectCreateOperate {
    constructor(params: f_2) : super() {
        this.params = params
    }

    var params: f_2
    var result: g_2? = null

    override fun getEffectId(): Int {
        val model: EffectDataModel? = params.b()
        if (model != null) {
            return model.groupId
        }
        return 0
    }

    override val index: Int
        get() = -1
    override val isAvailable: Boolean
        get() = false

    /**
     * Fails when engine is null or params.b() is null. Otherwise it runs the request named by
     * params.e().
     */
    @Throws(CloneNotSupportedException::class)
    override fun apply(engine: IEngine?): Boolean {
        if (engine == null) {
            return false
        }
        if (params.b() == null) {
            return false
        }
        // Must be set before super.apply, and applyPositionInfo later reads effectDataModel.groupId
        // from it.
        effectDataModel = params.b()
        super.apply(engine)
        // A new result is made on each run. Request types other than position and track return
        // true with it left empty.
        result = g_2()
        if (params.e() === EffectInfoGetType.TYPE_POSITION_INFO) {
            return applyPositionInfo(engine)
        } else if (params.e() === EffectInfoGetType.TYPE_TRACK_INFO) {
            return applyTrackInfo(engine)
        }
        return true
    }

    fun applyPositionInfo(engine: IEngine): Boolean {
        val positionInfo: b_2? = params.c()
        if (positionInfo == null) {
            return false
        }
        var posInfo: EffectPosInfo
        val isTrack: Boolean = params.b()?.trackInfo?.isTrack ?: false
        if (isTrack) {
            val index: Int = engine.getEffectApi()
                .getEffectIndexByPath(params.b()?.getUniqueId(), params.b()?.groupId!!)
            posInfo = EffectDao.getEffectPosInfoOfEffect(
                engine.getStoryboard(),
                params.b()?.groupId!!, index, engine.getEngineSize()
            )
        } else {
            posInfo = EffectDao.getEffectPosInfo(
                engine.getStoryboard(),
                positionInfo.a(),
                effectDataModel.groupId,
                StoryboardUtils.getPreviewSize(engine.getStoryboard())
            )
        }
        // The source position is read by index only when positionInfo.b() holds and c() is
        // non-negative. Otherwise it uses the same preview-size lookup as the non-track path.
        if (positionInfo.b() && positionInfo.c() >= 0) {
            val srcPosInfo: EffectPosInfo = EffectDao.getEffectPosInfoByIndex(
                engine.getStoryboard(),
                effectDataModel.groupId,
                positionInfo.a(),
                positionInfo.c()
            )
            result = g_2()
            val fakePair = d_2()
            fakePair.c(srcPosInfo)
            fakePair.d(posInfo)
            result!!.c(fakePair)
        } else {
            val srcPosInfo: EffectPosInfo = EffectDao.getEffectPosInfo(
                engine.getStoryboard(),
                positionInfo.a(),
                effectDataModel.groupId,
                StoryboardUtils.getPreviewSize(engine.getStoryboard())
            )
            val fakePair = d_2()
            fakePair.c(srcPosInfo)
            fakePair.d(posInfo)
            result!!.c(fakePair)
        }
        return true
    }

    fun applyTrackInfo(engine: IEngine): Boolean {
        val trackInfo: c_2? = params.d()
        if (trackInfo == null) {
            return false
        }
        // Returns true with no rect stored when the effect is not on a track, trackInfo.c() is
        // false and N() is false.
        if (!params.b()!!.trackInfo.isTrack && !trackInfo.c() && !params.b()!!.hasKeyFrames()) {
            return true
        }
        val fakeClip: ClipModelV2? = engine.getClipApi()
            .g(params.b()!!.getDestVeRange().getPosition())
        if (fakeClip == null) {
            return false
        }

        if (TextUtils.isEmpty(fakeClip.n0())) {
            return false
        }
        // The clip must resolve to a non-negative index, and I() for that index must also be
        // non-negative.
        val index: Int = engine.getClipApi().X(fakeClip.n0())
        if (index < 0) {
            return false
        }

        if (engine.getClipApi().I(index) < 0) {
            return false
        }
        val position: ProgressPosition? =
            ClipUtils.getProgressPosition(engine.getClipApi(), fakeClip, trackInfo.a())
        if (position == null) {
            return false
        }

        // A negative group index means the effect is absent from the data clip.
        val effectIndex: Int = engine.getEffectApi()
            .getEffectIndexByPath(params.b()!!.getUniqueId(), params.b()!!.groupId)
        if (effectIndex < 0) {
            return false
        }
        val effect: QEffect? = EffectUtils.getEffectByGroup(
            engine.getStoryboard().getDataClip(),
            params.b()!!.groupId,
            effectIndex
        )
        if (effect == null) {
            return false
        }

        val playerApi: PlayerAPI? = engine.getPlayerApi()
        if (playerApi == null) {
            return false
        }

        // Example: for POSITION_CURR with trackInfo.a() = 1500 and s().t() = 1000, keyTime = 500
        // and trackIndex stays playerApi.i(). POSITION_BEFORE sets both to 0. POSITION_AFTER sets
        // both to -1.
        val keyTime: Int
        var trackIndex: Int = playerApi.i()
        when (position) {
            ProgressPosition.POSITION_BEFORE -> {
                trackIndex = 0
                keyTime = trackIndex
            }

            ProgressPosition.POSITION_CURR -> {
                keyTime = trackInfo.a() - params.b()!!.getDestVeRange().getPosition()
            }

            ProgressPosition.POSITION_AFTER -> {
                keyTime = -1
                trackIndex = keyTime
            }

            else -> {
                return false
            }
        }
        val rect = e_2()
        rect.f(trackInfo.b())
        // Types 0 and 1 read a 3D transform and type 2 reads a track point region. Any other type
        // returns true without storing rect.
        when (trackInfo.b()) {
            0, 1 -> {
                var veMSize: QTransformInfo? = null
                // When N() holds, the transform is read at keyTime. Otherwise the static transform
                // is used.
                if (params.b()!!.hasKeyFrames()) {
                    veMSize = effect.getKeyFrame3DTransformInfo(keyTime) // 使用关键帧播放位置
                } else {
                    veMSize = effect.get3DTransformInfo()
                }
                rect.d(
                    EffectUtils.buildPosInfo(
                        veMSize,
                        engine.getEngineSize()
                    )
                )
                result!!.d(rect)
                // The rect is stored even when the transform is null, but the call then reports
                // false.
                return veMSize != null
            }

            2 -> {
                val trackPointRegion: QRect? = effect.getTrackPointRegion(trackIndex)
                rect.e(trackPointRegion)
                result!!.d(rect)
                // The rect is stored even when the region is null, but the call then reports
                // false.
                return trackPointRegion != null
            }
        }
        return true
    }
}
