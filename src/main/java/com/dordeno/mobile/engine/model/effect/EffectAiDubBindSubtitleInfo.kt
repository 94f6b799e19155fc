/*
 * Holds the settings bound to a subtitle effect's dubbing (engine id, subtitle text, speed,
 * speaker id, file path and supported language), with a six-field comparison, a null-tolerant
 * copy-in and a shallow clone.
 */
package com.dordeno.mobile.engine.model.effect

import java.io.Serializable

data class EffectAiDubBindSubtitleInfo(
        var bindEffectEngineId: String?,
        var bindEffectText: String?,
        var speed: Float,
        // 发音人
        var ttsSpeakId: String,
        // TTS 本地文件地址
        var ttsFilePath: String,
        // 假如需要使用自定义TTS 工具 ，该字段记录此音色支持的语种信息
        var ttsSupportLang: String?
) : Serializable, Cloneable {
    /**
     * Returns false for a null argument, otherwise true only when every one of the six fields
     * matches.
     */
    fun isPosEqual(info: EffectAiDubBindSubtitleInfo?): Boolean {
        return info != null &&
                bindEffectEngineId == info.bindEffectEngineId &&
                bindEffectText == info.bindEffectText &&
                speed == info.speed &&
                ttsSpeakId == info.ttsSpeakId &&
                ttsFilePath == info.ttsFilePath &&
                ttsSupportLang == info.ttsSupportLang
    }

    /**
     * A null argument leaves this instance unchanged instead of throwing.
     */
    fun save(info: EffectAiDubBindSubtitleInfo?) {
        if (info == null) {
            return
        }
        bindEffectEngineId = info.bindEffectEngineId
        bindEffectText = info.bindEffectText
        speed = info.speed
        ttsSpeakId = info.ttsSpeakId
        ttsFilePath = info.ttsFilePath
        ttsSupportLang = info.ttsSupportLang
    }


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // The clone shares field references with the source and is typed Any, so callers cast it.
        return super.clone()
    }
}
