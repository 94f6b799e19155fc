/*
 * Callback that receives the player's OperaParams once a player is created.
 */
package com.dordeno.mobile.engine.project.player

import app.player.OperaParams

interface IPlayerCreateCallback {
    /**
     * @param lParams 播放器的基本参数
     */
    fun onPlayerCreate(lParams: OperaParams)
}
