/*
 * Wraps a player refresh event as observer parameters; the event field is nullable, and toString
 * prints null once it is cleared.
 */
package app.player.observer

import com.dordeno.mobile.engine.project.player.observable.IPlayerObserverParams
import com.dordeno.mobile.engine.work.PlayerRefreshListener

class PlayerRefreshParams(
    event: PlayerRefreshListener.RefreshEvent
) : IPlayerObserverParams {

    var event: PlayerRefreshListener.RefreshEvent? = event

    override fun toString(): String {
        return "${event?.toString() ?: "null"}"
    }
}
