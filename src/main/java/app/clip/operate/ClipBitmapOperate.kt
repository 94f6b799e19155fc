package app.clip.operate

import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

// Asks the player for a bitmap of the clip
class ClipBitmapOperate(private val bitmapIndex: Int) : BaseClipOperate() {

    /**
     * Writes nothing to the storyboard and always reports success; the request travels in the
     * event built by createRefreshEvent().
     */
    override fun executeSimple(engine: IEngine): Boolean {
        return true
    }

    /**
     * Always returns false.
     */
    override fun executeComplex(engine: IEngine): Boolean {
        return false
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun getOperateType(): Int {
        return 82
    }

    override fun createModifies(): MutableList<BaseOperate.Modify> {
        val modifies = ArrayList<BaseOperate.Modify>()
        modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null))
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_GET_BITMAP
        // bitmapIndex is passed through unchanged.
        refreshEvent.clipIndex = bitmapIndex
        return refreshEvent
    }

    override fun needsStoryboard(): Boolean {
        return false
    }
}
