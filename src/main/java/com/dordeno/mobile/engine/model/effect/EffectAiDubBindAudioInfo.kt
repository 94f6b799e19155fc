/*
 * Holds the settings bound to a dubbing effect (engine id, text, speed, speaker id, file path and
 * supported language), with a six-field comparison, a copy-in from another instance and a shallow
 * clone.
 */
package com.dordeno.mobile.engine.model.effect

import java.io.Serializable

data class EffectAiDubBindAudioInfo(
        var bindEffectEngineId: String?,
        var text: String?,
        var speed: Float,
        // 发音人
        var ttsSpeakId: String,
        // TTS 本地文件地址
        var ttsFilePath: String,
        // 假如需要使用自定义TTS 工具 ，该字段记录此音色支持的语种信息
        var ttsSupportLang: String?
) : Serializable, Cloneable {
    /**
     * True only when the argument is non-null and all six of its fields match this instance's.
     */
    fun isPosEqual(info: EffectAiDubBindAudioInfo?): Boolean {
        return info != null &&
                bindEffectEngineId == info.bindEffectEngineId &&
                text == info.text &&
                speed == info.speed &&
                ttsSpeakId == info.ttsSpeakId &&
                ttsFilePath == info.ttsFilePath &&
                ttsSupportLang == info.ttsSupportLang
    }

    fun save(info: EffectAiDubBindAudioInfo) {
        bindEffectEngineId = info.bindEffectEngineId
        text = info.text
        speed = info.speed
        ttsSpeakId = info.ttsSpeakId
        ttsFilePath = info.ttsFilePath
        ttsSupportLang = info.ttsSupportLang
    }


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies field references, and the result is typed Any, so callers must cast
        // it.
        return super.clone()
    }
}
