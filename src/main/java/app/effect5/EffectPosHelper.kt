/*
 * Writes an effect's position back into the engine storyboard, but only when keyframes are
 * enabled; otherwise it returns 0 and changes nothing. Three cases are handled: a plain effect
 * with exactly one keyframe, a background source switch, and a component switch in which the used
 * model stands in for the current one. Position info is read through EffectDao, saved into the
 * model's scaleRotateViewState and written back with setEffectPosInfo. The single-keyframe case
 * also rewrites that keyframe and its track. The result is the last EffectDao return code, and
 * that case returns early on the first nonzero code.
 */
package app.effect5

import app.effect3.EffectDao
import app.effect4.StoryboardUtils.getPreviewSize
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.IEngine
import kotlin.jvm.JvmStatic

object EffectPosHelper {

    @JvmStatic
    fun applyEffectPositionWithFlags(
        iEngine: IEngine,
        dataModelCurrent: EffectDataModel,
        dataModelUsed: EffectDataModel?,
        keyFrameEnabled: Boolean,
        isSwitchCompObj: Boolean,
        isSwitchBgSrcObj: Boolean,
        allowClearTrack: Boolean = false,
    ): Int {
        var dataModel: EffectDataModel? = dataModelCurrent
        // On a component switch the used model is read instead, so dataModelUsed must then be
        // non-null, since the keyframe branch dereferences it with !!. The effect index and group
        // id below also come from this chosen model.
        if (isSwitchCompObj) dataModel = dataModelUsed
        var ret = 0
        if (keyFrameEnabled) {
            val list = dataModel!!.keyFrames
            val effectIndex = iEngine.effectApi.getEffectIndexByPath(dataModel.uniqueId, dataModel.groupId);
            val groupId = dataModel.groupId
            val storyboard = iEngine.storyboard
            if (!isSwitchCompObj) {
                if (!isSwitchBgSrcObj) {
                    // Only exactly one keyframe triggers this path. Null keyFrames or two or more
                    // keyframes leave ret at 0.
                    if (dataModelCurrent.keyFrames?.size == 1) {
                        val keyFrameRange = list[0]
                        val effectPosInfo = EffectDao.getEffectPosInfoByIndex(
                            storyboard, dataModelCurrent.groupId, effectIndex, keyFrameRange.relativeTime)
                        // The engine's current position is kept as the origin, so that a later
                        // background switch can restore it.
                        dataModelCurrent.scaleRotateViewState.originEffectPosInfo.save(effectPosInfo)
                        ret = EffectDao.setEffectPosInfo(storyboard, groupId, effectIndex,
                            effectPosInfo,
                            false, dataModelCurrent, getPreviewSize(storyboard))
                        if (ret != 0) {
                            return ret
                        }
                        // The single keyframe is reset to unit scale and moved to the engine's
                        // center and rotation, so the track written next agrees with the position
                        // set just above.
                        keyFrameRange.setScaleX(1.0f)
                        keyFrameRange.setScaleY(1.0f)
                        keyFrameRange.setPosX(effectPosInfo.centerX)
                        keyFrameRange.setPosY(effectPosInfo.centerY)
                        keyFrameRange.setRotationZ(effectPosInfo.zDegree)
                        ret = EffectDao.setEffectModelTrack(storyboard, groupId, effectIndex,
                            dataModelCurrent, allowClearTrack)
                        if (ret != 0) {
                            return ret
                        }
                    }
                } else {
                    // Restores the origin saved by the single-keyframe path into the live
                    // mEffectPosInfo. No keyframe count is checked here.
                    val effectPosInfo = dataModelCurrent.scaleRotateViewState.originEffectPosInfo
                    dataModelCurrent.scaleRotateViewState.mEffectPosInfo.save(effectPosInfo)
                    ret = EffectDao.setEffectPosInfo(storyboard, groupId, effectIndex,
                        effectPosInfo, false, dataModelCurrent, getPreviewSize(storyboard))
                }
            } else {
                // The count is checked on the current model, but the position and the effect index
                // come from dataModelUsed.
                if (dataModelCurrent.keyFrames?.size == 1) {
                    val effectPosInfo = dataModelUsed!!.scaleRotateViewState.originEffectPosInfo
                    dataModelUsed.scaleRotateViewState.mEffectPosInfo.save(effectPosInfo)
                    ret = EffectDao.setEffectPosInfo(storyboard, groupId, effectIndex,
                        effectPosInfo, false, dataModelUsed, getPreviewSize(storyboard))
                }
            }
        }
        return ret
    }

    @JvmStatic
    fun applyEffectPosition(
        iEngine: IEngine,
        dataModelCurrent: EffectDataModel,
        dataModelUsed: EffectDataModel?,
        keyFrameEnabled: Boolean,
        isSwitchCompObj: Boolean,
        isSwitchBgSrcObj: Boolean,
    ): Int {
        // allowClearTrack keeps its default of false.
        return applyEffectPositionWithFlags(
            iEngine,
            dataModelCurrent,
            dataModelUsed,
            keyFrameEnabled,
            isSwitchCompObj,
            isSwitchBgSrcObj
        )
    }
}
