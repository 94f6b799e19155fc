/*
 * Sets or clears the reverse flag of an audio effect in the storyboard, then mirrors the keyframe
 * times of its sub-plugins and reapplies the model through EffectApplyOperate. Undo takes the same
 * path with the flag negated. Both paths first look up the effect's current index by unique id and
 * group and store it in effectId, which buildRefreshInfo reads, so a refresh is valid only after
 * apply or undo. The model that ends up active is the single entry in updatedModels, and
 * createOperates reports it as an update.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.EffectModelBuildUtils
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import jallarix.engine.base.QRange

class ReverseAudioEffectOperate(
    oldModel: EffectDataModel,
    private val reverse: Boolean,
) : EffectOperate() {
    private val updatedModels = ArrayList<EffectDataModel>()
    private var effectId = 0

    init {
        try {
            // A failed clone is only printed, so effectModel stays as the base class left it.
            effectModel = oldModel.clone()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isReversible(): Boolean {
        return true
    }

    override fun getOperateCode(): Int {
        return 31
    }

    override fun getEffectId(): Int {
        return effectModel.groupId
    }

    override fun createOperates(): List<BaseOperate.Modify> {
        val eventlist = ArrayList<BaseOperate.Modify>()
        eventlist.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
                getEffectId(),
                updatedModels
            )
        )
        return eventlist
    }

    override fun buildRefreshInfo(engine: IEngine): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.refreshType = OperaRefreshType.TYPE_REFRESH_EFFECT
        // The storyboard effect is found by the index stored during the last apply or undo.
        refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(engine.storyboard, getEffectId(), effectId)
        return refreshEvent
    }

    override fun applyToEngine(engine: IEngine?): Boolean {
        super.applyToEngine(engine)
        if (engine == null) return false

        updatedModels.clear()
        val storyboard = engine.storyboard
        // The index is looked up again on each call rather than cached from construction.
        effectId = engine.effectApi.getEffectIndexByPath(effectModel.uniqueId, effectModel.groupId)
        val newRange = QRange(effectModel.srcVeRange.position, effectModel.srcVeRange.length)

        val effectDto = EffectDao.setEffectReversed(
            storyboard,
            effectId,
            getEffectId(),
            reverse,
            newRange
        )
        // A non-zero result means failure, and the model's flag, range and keyframes are left
        // untouched.
        if (effectDto != 0) return false

        effectModel.audioInfo.isReverse = reverse
        // After reversing, the range the storyboard now holds is copied into the model when one is
        // returned.
        val finalRange: VeRange? =  EffectDao.getEffectRange(storyboard, effectId, getEffectId())
        if (finalRange != null) {
            effectModel.setSrcVeRange(finalRange)
        }

        //遍历所有的 SubPluginInfo
        val subPlugins = (effectModel.subPlugins?.toList() ?: emptyList()).toMutableList()
        subPlugins.forEach { subPlugin ->
            //遍历每个 SubPluginInfo 内的所有的  SubPluginAttriItem
            subPlugin.attributeList?.toMutableList()?.forEach { attribute ->
                //遍历每个  SubPluginAttriItem 内的所有的  keyAttriList
                attribute.keyAttriList?.toMutableList()?.forEach { keyframe ->
                    //调整每个 KeyAttributeInfo 的 relativeTime
                    keyframe.relativeTime = effectModel.destVeRange.length - keyframe.relativeTime
                }
                //反转后对keyAttriList进行倒序排序
                attribute.keyAttriList?.reverse()
            }
        }


        // EffectApplyOperate pushes the edited model into the engine, and its activeModel replaces
        // effectModel for later calls.
        val effectApplyOp = EffectApplyOperate(effectModel, null)
        if (!effectApplyOp.applyToEngine(engine)) return false
        effectModel = effectApplyOp.activeModel
        updatedModels.add(effectModel)
        return true
    }

    override fun undoOnEngine(engine: IEngine?): Boolean {
        super.undoOnEngine(engine)
        if (engine == null) return false

        updatedModels.clear()
        val storyboard = engine.storyboard
        // Undo does not read the range back and uses the srcVeRange as it stands.
        effectId = engine.effectApi.getEffectIndexByPath(effectModel.uniqueId, effectModel.groupId)
        val newRange = QRange(effectModel.srcVeRange.position, effectModel.srcVeRange.length)

        val effectDto = EffectDao.setEffectReversed(
            storyboard,
            effectId,
            getEffectId(),
            !reverse,
            newRange
        )
        if (effectDto != 0) return false

        effectModel.audioInfo.isReverse = !reverse

        //遍历所有的 SubPluginInfo
        val subPlugins = (effectModel.subPlugins?.toList() ?: emptyList()).toMutableList()
        subPlugins.forEach { subPlugin ->
            //遍历每个 SubPluginInfo 内的所有的  SubPluginAttriItem
            subPlugin.attributeList?.toMutableList()?.forEach { attribute ->
                //遍历每个  SubPluginAttriItem 内的所有的  keyAttriList
                attribute.keyAttriList?.toMutableList()?.forEach { keyframe ->
                    //调整每个 KeyAttributeInfo 的 relativeTime
                    keyframe.relativeTime = effectModel.destVeRange.length - keyframe.relativeTime
                }
                //反转后对keyAttriList进行倒序排序
                attribute.keyAttriList?.reverse()
            }
        }


        val effectApplyOp = EffectApplyOperate(effectModel, null)
        if (!effectApplyOp.applyToEngine(engine)) return false
        effectModel = effectApplyOp.activeModel
        updatedModels.add(effectModel)
        return true
    }

    /**
     * Gives the flag passed at construction, not the state after an undo.
     */
    val isReverse: Boolean
        get() = reverse
}
