package com.dordeno.mobile.engine.editor.utils

/**
 * A视频 B视频 为剪切过程中，录制视频的状态
 * 未知状态
 * A(Y) B(Y) 当前录制的视频在 A B 视频之间
 * A(Y) B(N) 当前录制的视频在 A 视频之后
 * A(N) B(N) 当前录制的视频在 A B 视频之前
 *
 */
enum class ProgressPosition {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
     */
    POSITION_UNKNOW, POSITION_CURR, POSITION_BEFORE, POSITION_AFTER
}
