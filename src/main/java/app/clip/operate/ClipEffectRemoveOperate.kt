/*
 * Runs BlackFrameClipHandler on the engine and, when it succeeds, copies its changedEffects into
 * modifyEffects and its boundEffects into removedEffects. createModifies then reports a clip
 * update, a deletion of removedEffects and an update of modifyEffects. executeSimple must
 * therefore run before createModifies, or the effect modifies carry whatever the lists last held.
 * The refresh is always a rebuild that seeks to the end of the content before the stuff clip.
 */
package app.clip.operate

import app.effect.shift.BlackFrameClipHandler
import app.effect4.ClipUtilsKt.getStuffClipDuration
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

class ClipEffectRemoveOperate : BaseClipOperate() {

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = java.util.ArrayList<BaseOperate.Modify>()

        val clipModify =
            BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null)
        modifies.add(clipModify)

        // The handler's boundEffects are reported here as deleted.
        val transitionDel =
            BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_DEL, removedEffects)
        modifies.add(transitionDel)

        val effectNew =
            BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifyEffects)
        modifies.add(effectNew)
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent =  PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        val duration: Int = engine?.storyboard?.duration ?: 0
        // Seeks one unit before the stuff clip. For duration 10000 and a stuff clip of 2000, the
        // seek is 7999. A stuff clip as long as the storyboard would give -1, which is clamped to
        // 0.
        refreshEvent.seekTime = 0.coerceAtLeast(
            duration - getStuffClipDuration(engine?.storyboard) - 1
        )
        return refreshEvent
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        val clipBlackDelOPTrans = BlackFrameClipHandler(engine)
        val result: Boolean = clipBlackDelOPTrans.executeSimple(engine)
        // The lists are refilled only on success, so each successful run replaces the previous
        // entries.
        if (result) {
            modifyEffects.clear()
            removedEffects.clear()
            val modifyEffect: List<EffectDataModel> = clipBlackDelOPTrans.changedEffects
            modifyEffects.addAll(modifyEffect)

            val delEffect: List<EffectDataModel> = clipBlackDelOPTrans.boundEffects
            removedEffects.addAll(delEffect)
        }

        return result
    }

    override fun needsEngineRebuild(): Boolean = true

    override fun getOperateType(): Int =  68
    /**
     * There is no complex step; this always reports success.
     */
    override fun executeComplex(engine: IEngine?): Boolean {

        return true
    }
}
