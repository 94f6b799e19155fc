/*
 * Flips the reverse state of one effect. It mirrors the key frames and sub-plugin key attributes
 * in time, mirrors the source range, switches the media path between the original and reversed
 * source, and writes the result to the engine. Apply and undo both use applyReverse: apply passes
 * the requested state and undo passes the state captured at construction. The model field can be
 * swapped partway through for the active model of an EffectApplyOperate, so every later step acts
 * on that instance.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect.model.KeyFrameRange
import app.effect3.EffectDao
import app.effect4.EffectModelBuildUtils
import app.effect4.StoryboardUtils
import com.dordeno.mobile.engine.entity.VeRange
import androidx.annotation.Keep
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

@Keep
class ReverseEffectOperate @JvmOverloads constructor(effectDataModel: EffectDataModel,reverse:Boolean,reverseSrc:String = "") : EffectOperate() {
    private val originallyReversed: Boolean // 应用前反转状态
    private val reverse: Boolean // 应用后反转状态
    /**
     * Path of the reversed media. It is stored into the effect attribute only when no reverse path
     * has been recorded yet.
     */
    private val reverseSrc: String

    init {
        this.effectDataModel = effectDataModel.clone()
        originallyReversed = effectDataModel.isReverse()
        this.reverse = reverse
        this.reverseSrc = reverseSrc

    }

    override fun applyOperate(iEngine: IEngine?): Boolean {
        super.applyOperate(iEngine)
        // When the requested state equals the current one, apply does no engine work and reports
        // false.
        return if (originallyReversed == reverse) { // 状态无改变
            false
        } else applyReverse(iEngine, reverse)
    }

    override fun undoOperate(iEngine: IEngine?): Boolean {
        super.undoOperate(iEngine)
        // Undo does not check whether apply did anything; it always writes the original state.
        return applyReverse(iEngine, originallyReversed)
    }

    override fun hasBackup(): Boolean {
        return true
    }

    override fun canMerge(): Boolean {
        return true
    }

    override fun getEffectId(): Int {
        return effectDataModel.groupId
    }

    override fun getOperateType(): Int {
        return 35
    }
    fun isReverse(): Boolean {
        return reverse
    }
    /**
     * Returns false when the group id is not 20 or the engine is null, when EffectApplyOperate
     * fails, or when the parameter write gives a non-zero code. Otherwise it returns true. The
     * parameter carries the requested state, while the model's own reverse flag changes only near
     * the end, so checks before that point still see the old state.
     */
    fun applyReverse(iEngine: IEngine?, isReverse: Boolean): Boolean {
        var isReverse: Boolean? = isReverse
        if (getEffectId() == 20 && iEngine != null) {
            if (effectDataModel.hasKeyFrames()) {
                for (keyFrameRange: KeyFrameRange in effectDataModel!!.keyFrames!!) {
                    // Mirrors each key frame within the destination range: with a length of 5000,
                    // a frame at relative time 1000 moves to 4000.
                    val reversedRelativeTime: Int = effectDataModel.getDestVeRange()!!.getLength() - keyFrameRange.relativeTime
                    // curTime is built from the relative time before mirroring: a position of 2000
                    // and a relative time of 1000 give 3000.
                    keyFrameRange.curTime = effectDataModel.getDestVeRange()!!.getPosition() + keyFrameRange.relativeTime // 这句绝对不能放到下一句 setRelativeTime 之后

                    keyFrameRange.setRelativeTime(reversedRelativeTime)
                }
                // Mirroring turns the time order around, so the list is reversed to keep the order
                // it had before.
                java.util.Collections.reverse(effectDataModel!!.keyFrames)
                val originalPlugins = effectDataModel!!.subPlugins
                // Iterates a new list that holds the same SubPluginInfo objects, so the times
                // written below still land in the model's own items.
                val plugins: MutableList<SubPluginInfo> = if (originalPlugins == null) java.util.ArrayList<SubPluginInfo>() else originalPlugins.toMutableList()
                for (subPluginInfo in plugins) {
                    val items = subPluginInfo.attributeList?.toMutableList() ?: continue
                    for (subPluginAttriItem in items) {
                        val keyAttriItems = subPluginAttriItem.keyAttriList?.toMutableList() ?: continue
                        for (keyAttriInfo in keyAttriItems) {
                            keyAttriInfo.relativeTime =
                                effectDataModel!!.getDestVeRange()!!.getLength() - keyAttriInfo.relativeTime
                        }
                        // Reverses the model's own key attribute list rather than the copy
                        // iterated above, so the new order is kept.
                        subPluginAttriItem.keyAttriList?.let { java.util.Collections.reverse(it) }
                    }
                }
                // Sends the mirrored key frames to the engine. On success the model field is
                // replaced by that operate's active model.
                val updateEffectOperate: EffectApplyOperate =
                    EffectApplyOperate(this.effectDataModel, null)
                if (!updateEffectOperate.applyOperate(iEngine)) {
                    return false
                }
                effectDataModel = updateEffectOperate.getActiveModel()
            }
            // A preserved effect is reloaded at its current index before its range and path
            // change.
            if (effectDataModel!!.isPreserved()) {
                val index = iEngine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId,effectDataModel.groupId)
                EffectReloadOperate(index,getOperateType(),effectDataModel).applyOperate(iEngine)

            }
            val lastSourceTimeRange: VeRange = this.effectDataModel!!.srcVeRange!!
            val actualTimeRange: VeRange = this.effectDataModel!!.rawDestVeRange
            val newSourceTimeRange = VeRange()
            // The new position is the raw dest length minus the source end from getEndPosition().
            // A length of 10000 and an end of 7000 give 3000.
            newSourceTimeRange!!.setPosition(actualTimeRange!!.getLength() - lastSourceTimeRange!!.getEndPosition())
            newSourceTimeRange!!.setLength(lastSourceTimeRange!!.getLength()) // 截取的原素材长度不变
            effectDataModel.setSrcVeRange(newSourceTimeRange)
            val effectDataModelAttribute = effectDataModel!!.effectAttribute
            // With no attribute, the path and the reverse flag stay as they were, yet the method
            // still returns true after setting the new source range.
            if (effectDataModelAttribute != null) {
                // 素材未反转且要反转时，记录原始素材路径和反转素材路径
                if (!effectDataModel.isReverse() && isReverse!!) {
                    // Only the first reversal records the two paths; later reversals keep the
                    // originSrc and reverseSrc already stored.
                    if (effectDataModelAttribute.reverseSrc.isNullOrEmpty()) {
                        effectDataModelAttribute.originSrc = effectDataModel.getEffectPath()
                        effectDataModelAttribute.reverseSrc = this.reverseSrc
                    }
                }
                val reverseSrc: String? = effectDataModelAttribute.reverseSrc
                // Reversing with a stored reverse path uses that path; otherwise originSrc is
                // used. If both are empty the path is left unchanged: for example, isReverse false
                // with an empty originSrc gives null and no path change.
                val newPath: String? = if (isReverse!! && !reverseSrc.isNullOrEmpty()) {
                    reverseSrc
                } else {
                    val originSrc: String? = effectDataModelAttribute.originSrc
                    if (originSrc.isNullOrEmpty()) {
                        null
                    } else {
                        originSrc
                    }
                }
                if (newPath != null) {
                    effectDataModel.setEffectPath(newPath)
                }

                val index = iEngine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId,effectDataModel.groupId)
                // The flag is set before the parameter write, so the model passed to the engine
                // already carries the new state.
                effectDataModel.setReverse(isReverse!!)
                val result: Int = EffectDao.applyEffectModelParam(
                    iEngine.storyboard, this.effectDataModel, index,
                    StoryboardUtils.getPreviewSize(
                        iEngine.storyboard
                    )
                )
                if (result != 0) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun buildOperates(): List<BaseOperate.Modify> {
        val modifies: MutableList<BaseOperate.Modify> =
            ArrayList<BaseOperate.Modify>()
        val effectDataModels: MutableList<EffectDataModel> =
            ArrayList<EffectDataModel>()
        effectDataModels.add(effectDataModel)
        modifies.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, getEffectId(),
                effectDataModels
            )
        )
        return modifies
    }

    override fun buildRefresh(iEngine: IEngine): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
        val index = iEngine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId, getEffectId())
        event.effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.storyboard, getEffectId(), index)
        return event
    }
}
