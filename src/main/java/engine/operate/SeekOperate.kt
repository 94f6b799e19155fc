/*
 * Describes a deferred player operation, a seek by default or a create or other refresh type, and
 * turns its stored arguments into a refresh event. Every constructor funnels into init, which
 * fills the private fields that createRefreshEvent later reads. The simple execution step raises
 * the shared seekPending flag, while the operation makes no modifies and never asks for an engine
 * rebuild.
 */
package engine.operate

import com.dordeno.mobile.engine.project.player.PlayerAPI
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import java.util.Collections
import app.player.OperaParams

class SeekOperate : BaseOperate {

    /**
     * Reports the refresh type's name, falling back to the JVM class name only if refreshType is
     * null.
     */
    override fun getClassName(): String {
        return refreshType?.toString() ?: javaClass.name
    }

    override fun isDeferred(): Boolean = true
    private var position: Int = 0
    var seekBoy: PlayerAPI.Control.SeekBoy? = null
        private set
    /**
     * Holds the isAutoPlay argument and is copied into the event's isAutoPlay.
     */
    private var silent: Boolean = false
    private var params: OperaParams? = null
    var refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_SEEK
        private set

    /**
     * Fixes position at 0 with no seekBoy and autoplay off; params reach the event only when type
     * is TYPE_PLAYER_CREATE.
     */
    constructor(type: PlayerRefreshListener.OperaRefreshType, params: OperaParams) : this(
        0,
        type,
        params,
        null,
        false
    ) {
    }

    constructor(
        type: PlayerRefreshListener.OperaRefreshType,
        params: OperaParams,
        isAutoPlay: Boolean
    ) : this(0, type, params, null, isAutoPlay) {
    }

    constructor(
        position: Int = 0,
        type: PlayerRefreshListener.OperaRefreshType = PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_SEEK,
        params: OperaParams?,
        seekBoy: PlayerAPI.Control.SeekBoy?,
        isAutoPlay: Boolean = false
    ) {
        init(position, type, params, seekBoy, isAutoPlay)
    }

    constructor(position: Int, seekBoy: PlayerAPI.Control.SeekBoy?) : this(
        position,
        PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_SEEK,
        null,
        seekBoy,
        false
    )

    constructor(position: Int, seekBoy: PlayerAPI.Control.SeekBoy?, isAutoPlay: Boolean) : this(
        position,
        PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_SEEK,
        null,
        seekBoy,
        isAutoPlay
    ) {
    }

    /**
     * Leaves params null, so a TYPE_PLAYER_CREATE built here yields an event with null
     * createParams.
     */
    constructor(type: PlayerRefreshListener.OperaRefreshType) {
        init(0, type, null, null, false)
    }

    private fun init(position: Int, refreshType: PlayerRefreshListener.OperaRefreshType, operaParams: OperaParams?, seekBoy: PlayerAPI.Control.SeekBoy?, isAutoPlay: Boolean) {
        this.position = position
        this.seekBoy = seekBoy
        this.refreshType = refreshType
        params = operaParams
        silent = isAutoPlay
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = refreshType
        // Only the fields of the chosen type are set: SeekOperate(1500, boy) gives seekTime 1500
        // and seekBoy boy, a create gives createParams, and any other type carries just the type
        // and isAutoPlay.
        if (refreshType == PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_SEEK) {
            event.seekTime = position
            event.seekBoy = seekBoy
        } else if (refreshType == PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE) {
            event.createParams = params
        }
        event.isAutoPlay = silent
        return event
    }

    val isCreate: Boolean
        get() = PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE == refreshType

    override fun createModifies(): List<BaseOperate.Modify> {
        return Collections.emptyList<BaseOperate.Modify>()
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        // The flag is static, so it is shared by every SeekOperate, including create-type ones,
        // not just seeks.
        seekPending = true
        return true
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return true
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    companion object {
        // Set once any seek operation has run its simple execution step; PlayerAPIImpl.directSeekPlayer
        // clears it after the engine seek succeeds.
        @JvmField
        @Volatile
        var seekPending = false
    }
}
