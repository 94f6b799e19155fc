package com.dordeno.mobile.engine.project.player.from

/**
 * 需要从IEngine中获取QStoryboard对象去调用MTK接口创建播放器或者填充播放器
 * 调用播放器和音乐播放器的创建调用
 */
enum class CreateOrFillPlayerFrom {
    /**
     * push素材进播放器时填充
     */
    fillPlayer,

    /**
     * 更新engine中的QStoryboard后填充
     */
    fillStoryBoard,

    /**
     * 流尺寸变化之后,重新填充
     */
    streamSizeChanged,

    /**
     * 重置MTK Player
     */
    rebuild,

    /**
     * 时间变动之后，重新填充
     */
    durationCheck,

    /**
     * 重置MTK Player Surface
     */
    SurfaceChanged

}
