/*
 * Carries a player operation type plus start, end and current positions, optional seek parameters
 * and a mode that defaults to 1; toString shows only the type.
 */
package app.player.observer

import com.dordeno.mobile.engine.project.player.observable.IPlayerObserverParams
import com.dordeno.mobile.engine.project.player.observable.PlayerOperateType

/**
 * 播放操作参数
 * 其中[seekParams]是播放器操作用到的参数
 */
class PlayerOperateParams
/**
 * @param type 操作类型
 */
(
    var type: PlayerOperateType
) : IPlayerObserverParams {
    var startPos = 0
    var endPos = 0
    var curPos = 0

    var seekParams: SeekParams? = null

    /**
     * 播放模式字段
     */
    var mode = 1

    override fun toString(): String {
        return "mPlayerOperateType: $type"
    }

}
