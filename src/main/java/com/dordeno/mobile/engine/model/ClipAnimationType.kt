package com.dordeno.mobile.engine.model

/**
 * Clip动画的类型
 *
 */
enum class ClipAnimationType {
    // Combo动画
    TYPE_COMBO,

    // 进场动画
    TYPE_IN,

    // 出场动画
    TYPE_OUT,

    // 无动画
    TYPE_NULL
}
