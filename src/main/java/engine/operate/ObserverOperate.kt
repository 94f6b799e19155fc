/*
 * Packs a VEObserverWrapper into a refresh event of type TYPE_PLAYER_DO_OBSERVER; the operation
 * makes no modifies, returns true from the simple step and false from the complex one, and never
 * requests an engine rebuild.
 */
package engine.operate

import app.player.observer.VEObserverWrapper
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import java.util.Collections

class ObserverOperate(var observer: VEObserverWrapper?) : BaseOperate() {

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_DO_OBSERVER
        // A null observer is not rejected; it simply becomes null extra info on the event.
        event.extraInfo =
            observer
        return event
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        return Collections.emptyList()
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        return true
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }
}
