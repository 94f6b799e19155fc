/*
 * Adds a batch of effects to the engine in one step, optionally deleting existing effects of the
 * same group first. Construction gives each non-null model a fresh unique id. applyToEngine runs
 * in order: the optional range-filtered delete, dropping models that run past the storyboard end,
 * shifting layers of existing effects, then adding each model through EffectDao. Models that were
 * added collect in modifyModels, which createOperates reports as a reload change. Undo returns
 * true once the base class has run.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.IdGenerator
import app.effect4.StoryboardUtils
import app.util.item.EffectTimelineUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent

//批量添加特效
class EffectBatchOperate(
    val effectModels: List<EffectDataModel?>,
    val reloadAll: Boolean,
    val trackIndex: Int,
    val byClip: Boolean
) : EffectOperate() {

    /**
     * Holds only the models EffectDao added successfully in the latest applyToEngine, and is
     * passed to the EffectModify that createOperates builds.
     */
    private val modifyModels = ArrayList<EffectDataModel>()

    /**
     * Each non-null model gets a new id, and the ids handed out so far are passed to the
     * generator; null entries keep no id and are skipped everywhere later.
     */
    init {
        val uniqueIdList = ArrayList<String>()
        for (effectModel in effectModels) {
            if (effectModel == null)
                continue
            effectModel.uniqueId = IdGenerator.createUniqueEffectId(uniqueIdList)
            uniqueIdList.add(effectModel.uniqueId)
        }
    }


    /**
     * Returns true without changes when no existing effect's layer sits strictly between baseIndex
     * and baseIndex + 1; otherwise it returns the result of MultiEffectOperate.
     */
    private fun shiftOverlapping(effectModels: List<EffectDataModel?>, engine: IEngine): Boolean {
        var isConflictLayer = false
        val baseLayer = EffectTimelineUtils.baseIndex
        for (effectModel in effectModels) {
            if (effectModel == null) continue
            // With baseIndex 5.0, layer 5.5 gives 0.5 and counts as a conflict, while 6.0 gives
            // 1.0 and does not; the first conflict is enough.
            if (effectModel.effectLayerId - baseLayer < 1.0f && effectModel.effectLayerId - baseLayer > 0.0f) {
                isConflictLayer = true
                break
            }
        }
        if (isConflictLayer) {
            //后方有图层，整体顺延一层
            for (effectModel in effectModels) {
                if (effectModel == null) continue
                var layerId = effectModel.effectLayerId
                // Every non-null effect moves up a whole layer, not only the conflicting one.
                layerId++
                effectModel.effectLayerId = layerId
            }
            val multiEffectOperate = MultiEffectOperate(effectModels as List<EffectDataModel>, getEffectId())
            return multiEffectOperate.executeSimple(engine)
        }
        return true
    }


    /**
     * 顺延 playTime 为 model 之后的所有 EffectDataModel 的图层
     * @param effectModels
     * @param model
     */
    private fun shiftLaterEffects(effectModels: List<EffectDataModel?>, model: EffectDataModel, engine: IEngine) {
        for (effectModel in effectModels) {
            if (null == effectModel) continue
            // Effects that end at or before the new model's start keep their layer: if the model
            // starts at 3000, an effect ending at 3000 stays and one ending at 3001 moves up one.
            if (effectModel.destVeRange.endPosition <= model.destVeRange.position) continue
            var layerId = effectModel.effectLayerId
            layerId++
            effectModel.effectLayerId = layerId
            val multiEffectOperate = MultiEffectOperate(effectModels as List<EffectDataModel>, getEffectId())
            multiEffectOperate.executeSimple(engine)
        }
    }


    /**
     * 根据范围来过滤
     */
    private fun applyRangeFilter(engine: IEngine?): Boolean {
        // The engine's effect list is refreshed before reading group 3, so the delete list matches
        // the storyboard.
        engine!!.effectApi.refreshEffects()
        val allEffects = engine.effectApi.getEffectsByGroup(3)
        val allEffectCopies = ArrayList<EffectDataModel>(allEffects)
        // With no track given, nothing is filtered and every effect in the group is deleted.
        if (trackIndex > -1) {
            if (byClip) {
                val clipModel = engine.clipApi.clipList.get(trackIndex) as ClipModelV2
                val clipStart = engine.clipApi.getClipPosition(clipModel.uniqueId)
                val clipDuration = clipModel.timelineLength
                val clipEnd = clipStart + clipDuration
                //过滤：只保留范围内的
                var index = 0
                while (index < allEffectCopies.size) {
                    //取出每个特效的范围
                    if (clipStart > allEffectCopies[index].destVeRange.position || clipEnd < allEffectCopies[index].destVeRange.position) {
                        allEffectCopies.removeAt(index)
                        // Stepping back after removeAt keeps the next element, which has shifted
                        // into this index, from being skipped.
                        index--
                    }
                    index++
                }
            } else {
                //根据轨道来处理
                val effectModel = engine.effectApi.getEffectAt(trackIndex, 1)
                val effectStart = effectModel.destVeRange.position
                val effectEnd = effectModel.destVeRange.endPosition
                //过滤：只保留范围内的
                var index = 0
                while (index < allEffectCopies.size) {
                    //取出每个特效的范围
                    if (effectStart > allEffectCopies[index].destVeRange.position || effectEnd < allEffectCopies[index].destVeRange.position) {
                        allEffectCopies.removeAt(index)
                        index--
                    }
                    index++
                }
            }
        }
        // Whatever is left in the list is what gets deleted.
        val effectDeleteMultiOperate = EffectDeleteMultiOperate(allEffectCopies, 3)
        return effectDeleteMultiOperate.executeSimple(engine)
    }

    override fun createOperates(): List<BaseOperate.Modify> {
        val eventlist = ArrayList<BaseOperate.Modify>()
        eventlist.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD,
                getEffectId(),
                modifyModels
            )
        )
        return eventlist
    }

    override fun buildRefreshInfo(engine: IEngine): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.refreshType = OperaRefreshType.TYPE_REFRESH_EFFECT_ALL
        return refreshEvent
    }

    override fun applyToEngine(engine: IEngine?): Boolean {
        super.applyToEngine(engine)
        // Cleared so a repeated apply does not report models from an earlier run.
        modifyModels.clear()
        //非 reloadAll 且未指定轨道时，不删除已有特效
        if ((reloadAll || trackIndex > -1) && !applyRangeFilter(engine)) {
            return false
        }
        // Refreshed again so allEffects no longer lists the effects just deleted.
        engine!!.effectApi.refreshEffects()
        val toAddEffectList: MutableList<EffectDataModel> = ArrayList()
        for (effectModel in this.effectModels) {
            if (effectModel == null || effectModel.destVeRange == null) continue
            // The last covered position must not pass the duration: position 1000 with length 500
            // reaches 1499, which is kept for duration 1499 and dropped for 1498.
            if ((effectModel.destVeRange.position + effectModel.destVeRange.length - 1) > engine.storyboard.duration) continue
            toAddEffectList.add(effectModel)
        }
        //检测是否和当前特效重叠
        val oldEffectList = engine.effectApi.allEffects
        // By-clip mode shifts effects relative to the first model to add only; the other mode uses
        // the layer-conflict test.
        if (!byClip) {
            shiftOverlapping(oldEffectList, engine)
        } else {
            if (toAddEffectList.isNotEmpty()) {
                shiftLaterEffects(oldEffectList, toAddEffectList[0], engine)
            }
        }
        var addedCount = 0
        for (model in toAddEffectList) {
            val addResult = EffectDao.addEffectByModel(
                engine.storyboard, model, engine.previewSize,
                StoryboardUtils.getPreviewSize(engine.storyboard)
            )
            // A result of 0 counts as a successful add.
            if (addResult == 0) {
                modifyModels.add(model)
                addedCount++
            }
        }
        // With reloadAll the apply succeeds even when no model was added, since effects may have
        // been deleted.
        return reloadAll || addedCount > 0
    }

    // Undo swaps the storyboard back: the deleted and the added subtitles both return.
    override fun requiresReload() = true

    override fun undoOnEngine(engine: IEngine?): Boolean {
        super.undoOnEngine(engine)
        return true
    }

    override fun isReversible(): Boolean {
        return true
    }

    override fun getEffectId(): Int {
        return 3
    }

    override fun getOperateCode(): Int {
        return 20
    }

    override fun isReady(): Boolean {
        return super.isReady()
    }
}
