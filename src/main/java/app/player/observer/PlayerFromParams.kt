/*
 * Carries the create-or-fill origin, bizPlayerFrom and progress as observer parameters, and
 * toString prints each on its own line.
 */
package app.player.observer

import com.dordeno.mobile.engine.project.player.from.CreateOrFillPlayerFrom
import com.dordeno.mobile.engine.project.player.observable.IPlayerObserverParams

class PlayerFromParams(
    from: CreateOrFillPlayerFrom,
    var bizPlayerFrom: Int,
    var progress: Int // 当前播放进度
) : IPlayerObserverParams {

    /**
     * Declared nullable, so it can be set to null later; toString then prints null for it.
     */
    var from: CreateOrFillPlayerFrom? = from

    override fun toString(): String {
        val fromStr = "mFrom = ${from?.toString()}"
        val progressStr = "\n mProgress = ${progress}"
        val bizFromStr = "\n mBizPlayerFrom = ${bizPlayerFrom}"

        return "${fromStr ?: "null"}${progressStr}${bizFromStr}"
    }
}
