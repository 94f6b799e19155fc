/*
 * Holds a seek position and two flags; seekBoy is lateinit, so reading it before assignment
 * throws.
 */
package app.player.observer

import com.dordeno.mobile.engine.project.player.PlayerAPI

/**
 * [PlayerOperateParams]的子参数
 * 播放器操作用到的参数
 */
class SeekParams {
    var position = 0
    var seekable = false
    var active = false
    lateinit var seekBoy: PlayerAPI.Control.SeekBoy
}
