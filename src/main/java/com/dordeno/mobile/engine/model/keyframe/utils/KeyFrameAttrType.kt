package com.dordeno.mobile.engine.model.keyframe.utils

/**
 * 关键属性类型
 *
 */
enum class KeyFrameAttrType {
    /**
     * 关键帧类型都会使用此参数调用
     */
    TYPE_ALL,

    /**
     * 片段关键帧:变换信息修改使用
     */
    CLIP_TRANS,

    /**
     * 片段关键帧:透明度信息修改使用
     */
    CLIP_ALPHA,

    /**
     * 片段关键帧:虶版信息修改使用
     */
    CLIP_MASK,

    /**
     * 片段关键帧:音量声音信息修改使用
     */
    CLIP_VOLUME,

    /**
     * 特效关键帧:透明度信息修改使用
     */
    EFFECT_ALPHA,

    /**
     * 特效关键帧:虶版信息修改使用
     */
    EFFECT_MASK,

    /**
     * 特效关键帧:声音信息修改使用
     */
    EFFECT_VOLUME,

    /**
     * 特效关键帧:mv模板特效修改使用
     */
    EFFECT_ALL

}
