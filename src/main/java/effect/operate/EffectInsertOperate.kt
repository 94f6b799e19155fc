/*
 * Looks up an existing effect by group and index in the storyboard and applies a fixed range
 * helper to it. It can keep a duplicate of that effect in duplicatedEffect. The model is cloned at
 * construction and becomes effectModel, so the group id comes from the clone. The operation is not
 * reversible.
 */
package effect.operate

import app.effect.EffectCreateOperate
import app.effect2.ItemListState
import app.effect4.EffectLookupUtils
import app.effect4.EffectPositionUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.IEngine
import jallarix.engine.clip.QEffect

class EffectInsertOperate(
    private val effectIndex: Int,
    effectDataModel: EffectDataModel,
    val keepCopy: Boolean = false,
) : EffectCreateOperate() {
    var duplicatedEffect: QEffect? = null
    /**
     * Works on a clone, not on the caller's object.
     */
    private val clonedEffectModel: EffectDataModel = effectDataModel.clone()
    val keyFrameTrack = ItemListState()

    init {
        effectModel = clonedEffectModel
    }

    override fun isReversible(): Boolean {
        return false
    }

    override fun getEffectId(): Int {
        return effectModel.groupId
    }

    override fun getOperateCode(): Int {
        return -1
    }

    override fun applyToEngine(engine: IEngine?): Boolean {
        // A null engine or a missing effect at effectIndex makes apply return false, and nothing
        // is duplicated.
        if (engine == null) return false
        val item =
            EffectLookupUtils.getEffectByGroupInStoryboard(engine.storyboard, getEffectId(), effectIndex)
        if (item == null) {
            return false
        }
        if (keepCopy) {
            // The duplicate is taken before the range helper runs on the item.
            duplicatedEffect = item.duplicate()
        }
        applyDefaultRange(item)
        return true
    }

    private fun applyDefaultRange(item: QEffect) {
        EffectPositionUtils.getSubItemSourcesInRange(item, 1001, 2000)
    }
}
