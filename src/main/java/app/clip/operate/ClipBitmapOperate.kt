package app.clip.operate

import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

// Asks the player for a bitmap of the clip
class ClipBitmapOperate(private val bitmapIndex: Int) : BaseClipOperate() {

    /**
     * Writes nothing to the storyboard and always reports success; the request travels in the
     * event built by e().
     */
    override fun s(engine: IEngine): Boolean {
        return true
    }

    /**
     * Always returns false.
     */
    override fun t(engine: IEngine): Boolean {
        return false
    }

    override fun E(): Boolean {
        return false
    }

    override fun J(): Int {
        return 82
    }

    override fun d(): MutableList<BaseOperate.a_2> {
        val modifies = ArrayList<BaseOperate.a_2>()
        modifies.add(BaseOperate.b_2(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null))
        return modifies
    }

    override fun e(engine: IEngine): PlayerRefreshListener.a_2 {
        val refreshEvent = PlayerRefreshListener.a_2()
        refreshEvent.b = PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_GET_BITMAP
        // bitmapIndex is passed through unchanged.
        refreshEvent.h = bitmapIndex
        return refreshEvent
    }

    override fun j(): Boolean {
        return false
    }
}
