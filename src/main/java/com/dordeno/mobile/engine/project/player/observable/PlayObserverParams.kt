/*
 * Holder that pairs a parameter type with an optional player refresh event.
 */
package com.dordeno.mobile.engine.project.player.observable

import com.dordeno.mobile.engine.work.PlayerRefreshListener

class PlayObserverParams {

    /**
     * Reading type before it is assigned throws.
     */
    lateinit var type: ParamsType
    var refreshListener: PlayerRefreshListener.RefreshEvent? = null

    enum class ParamsType {
        /**普通参数*/
        TYPE_NORMAL,

        /**操作参数,会修改真实的播放对象*/
        TYPE_OPERATE
    }
}
