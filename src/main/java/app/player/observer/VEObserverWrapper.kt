/*
 * Adapts any observer parameter object to VEObserver, so it fits registries typed on VEObserver,
 * and toString delegates to the wrapped parameters.
 */
package app.player.observer

import com.dordeno.mobile.engine.project.player.observable.IPlayerObserverParams
import com.dordeno.mobile.engine.project.player.observable.VEObserver

/**
 * 包装播放器参数的观察者对象
 */
class VEObserverWrapper(
    var params: IPlayerObserverParams
) : VEObserver {

    override fun toString(): String {
        return "$params"
    }

}
