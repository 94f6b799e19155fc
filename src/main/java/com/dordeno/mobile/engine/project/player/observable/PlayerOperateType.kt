package com.dordeno.mobile.engine.project.player.observable

/**
 * Adding a constant breaks exhaustive when expressions over this enum until they handle it.
 */
enum class PlayerOperateType {
    /**
     * 播放
     */
    TYPE_PLAY,

    /**
     * 跳转
     */
    TYPE_SEEK,

    /**
     * 直接跳转
     */
    TYPE_DIRECT_SEEK,

    /**
     * 暂停
     */
    TYPE_PAUSE,

    /**
     * 播放 或者 暂停
     */
    TYPE_PLAY_OR_PAUSE,

    /**
     * 停止播放
     */
    TYPE_STOP,

    /**
     * 同步跳转
     */
    TYPE_SYNC_SEEK,

    /**
     * 区间播放
     */
    TYPE_PLAY_RANGE,

    /**
     * 播放器销毁
     */
    TYPE_PLAYER_UNINIT
}
