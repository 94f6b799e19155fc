package com.dordeno.mobile.engine.project.effect

/**
 * 获取类型
 */
enum class EffectInfoGetType {
    /**
     * 用于获取字体框Effect
     */
    TYPE_POSITION_INFO,

    /**
     * 用于获取轨道片段
     */
    TYPE_TRACK_INFO
}
