/*
 * Adds, merges, deletes or restores face-swap parameters on the storyboard clip at sceneIndex.
 * executeSimple calls applyGalbeRio with isNormal true, which merges swapInfo into any existing
 * faces. executeComplex passes false, which writes restoreInfo back or removes the effect. Each
 * run clears modifiedClips and adds the clip only after a successful storyboard write;
 * createModifies then reports that list as an update. createRefreshEvent refreshes all effects and
 * clips and seeks to refreshIndex. Undo is offered when hasFaceEffect or keepFaces is set, and a
 * rebuild is requested whenever hasFaceEffect is false.
 */
package app.clip.operate

import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate.ClipModify
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.BaseOperate.ModifyType
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.StoryboardClips
import jallarix.engine.clip.QEffect.QGalbeRioInfo
import jallarix.engine.clip.QEffect.QGalbeRioParam
import java.util.LinkedList

/**
 * zh-CN:
 * 换脸效果操作业务类
 * en-US:
 * Operating business class for face swap effect
 */
class GalbeRioOperate(
    private val swapInfo: QGalbeRioParam,
    private val sceneIndex: Int, //新增或删除换脸的场景位置
    private val refreshIndex: Int,
    private val hasFaceEffect: Boolean, // 是否新增换脸效果
    private val keepFaces: Boolean,
    private val deleteFaceIds: ArrayList<Int>, // 需要删除的换脸ids
    private val resetFaces: Boolean,
    private val restoreInfo: QGalbeRioParam?   // 复原的换脸信息
) : BaseClipOperate() {

    /**
     * Reported in createModifies as the updated clips; refilled on every applyGalbeRio.
     */
    private var modifiedClips: MutableList<ClipModelV2> = ArrayList()

    override fun getOperateType(): Int {
        return 84
    }

    override fun canUndo(): Boolean {
        return hasFaceEffect || keepFaces
    }

    override fun needsEngineRebuild(): Boolean {
        return !hasFaceEffect
    }

    override fun createModifies(): List<Modify> {
        val modifies: MutableList<Modify> = ArrayList()
        modifies.add(ClipModify(ModifyType.MODIFY_TYPE_UPDATE, modifiedClips))
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.refreshType = OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL
        // refreshIndex is used directly as the seek time, with no conversion.
        refreshEvent.seekTime = refreshIndex
        return refreshEvent
    }

    override fun executeSimple(engine: IEngine): Boolean {
        return applyGalbeRio(engine,true)
    }

    override fun executeComplex(engine: IEngine): Boolean {
        return applyGalbeRio(engine,false)
    }

    fun applyGalbeRio(engine: IEngine, isNormal: Boolean): Boolean {
        // Clearing first means the list reflects only the latest run, and a failed run leaves it
        // empty.
        modifiedClips.clear()

        val clipModel = engine.getClipApi().getClipList()[sceneIndex]
        if (isNormal) {
            if (null != swapInfo) { // 新增换脸
                // A merge happens only when the clip already has at least one face. Otherwise
                // swapInfo is written unchanged.
                val oldGalbeRioParam = StoryboardClips.getGalbeRioParam(engine.getStoryboard(), sceneIndex)
                if (null != oldGalbeRioParam && oldGalbeRioParam.faceCount != 0) {
                    val codes = LinkedList<Int>()
                    val newGalbeRioInfos = ArrayList<QGalbeRioInfo>()
                    // The new faces come first in the merged order, and their ids are collected so
                    // that old entries with the same id are dropped.
                    for (i in 0 until swapInfo.faceCount) {
                        val currGalbeRioInfo = swapInfo.galbeRioInfo[i]
                        codes.add(currGalbeRioInfo.faceId)
                        newGalbeRioInfos.add(currGalbeRioInfo)
                    }
                    // Example with deletions: old ids 1, 2, 3, new id 2 and delete id 3 merge to
                    // [new 2, old 1]. Without deletions, old entries are kept only if swapInfo has
                    // at least one face. So an empty swapInfo with no deletions merges to nothing
                    // and fails below.
                    for (i in 0 until oldGalbeRioParam.faceCount) {
                        val currGalbeRioInfo = oldGalbeRioParam.galbeRioInfo[i]
                        if (deleteFaceIds.isNotEmpty()) { //存在需删除的人脸时，过滤掉新换脸和需删除的人脸
                            if (!codes.contains(currGalbeRioInfo.faceId)) {
                                if (!deleteFaceIds.contains(currGalbeRioInfo.faceId)) {
                                    newGalbeRioInfos.add(currGalbeRioInfo)
                                }
                            }
                        } else {
                            if (codes.isNotEmpty()) { //过滤掉与新换脸同ID的原有换脸信息
                                if (!codes.contains(currGalbeRioInfo.faceId)) {
                                    newGalbeRioInfos.add(currGalbeRioInfo)
                                }
                            }
                        }
                    }
                    if (newGalbeRioInfos.isNotEmpty()) {
                        val newGalbeRioParam = QGalbeRioParam()
                        // faceCount is kept equal to the array length, so the two always agree.
                        newGalbeRioParam.faceCount = newGalbeRioInfos.size
                        newGalbeRioParam.galbeRioInfo = newGalbeRioInfos.toTypedArray()
                        if (StoryboardClips.setGalbeRioParam(engine.getStoryboard(), sceneIndex, newGalbeRioParam) != 0) {
                            return false
                        }
                        modifiedClips.add(clipModel)
                    } else {
                        // An empty merge with deletions removes the clip's face-swap effect.
                        if (deleteFaceIds.isNotEmpty()) {
                            if (StoryboardClips.removeGalbeRioEffect(engine.getStoryboard(), sceneIndex) != 0) {
                                return false
                            }
                            modifiedClips.add(clipModel)
                        } else {
                            // An empty merge with no deletions fails without writing to the
                            // storyboard.
                            return false
                        }
                    }
                } else {
                    if (StoryboardClips.setGalbeRioParam(engine.getStoryboard(), sceneIndex, swapInfo) != 0) {
                        return false
                    }
                    modifiedClips.add(clipModel)
                }
            } else {
                return false
            }
        } else {
            // Without restoreInfo, undo removes the clip's face-swap effect.
            if (null != restoreInfo) { //存在复原信息，则使用复原数据
                // A nonzero status from either write returns false, and the clip is then not
                // reported.
                if (StoryboardClips.setGalbeRioParam(engine.getStoryboard(), sceneIndex, restoreInfo) != 0) {
                    return false
                }
                modifiedClips.add(clipModel)
            } else {
                if (StoryboardClips.removeGalbeRioEffect(engine.getStoryboard(), sceneIndex) != 0) {
                    return false
                }
                modifiedClips.add(clipModel)
            }
        }

        return true
    }

    fun hasDeleteFaces(): Boolean {
        return deleteFaceIds.isNotEmpty()
    }

    fun isHasFaceEffect(): Boolean {
        return hasFaceEffect
    }

    fun isKeepFaces(): Boolean {
        return keepFaces
    }

    fun isResetFaces(): Boolean {
        return resetFaces
    }
}
