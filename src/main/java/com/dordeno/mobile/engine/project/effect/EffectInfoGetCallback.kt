/*
 * Single-method callback that delivers an EffectInfoResult, which may be null.
 */
package com.dordeno.mobile.engine.project.effect

/**
 * 查询Effect的返回
 */
interface EffectInfoGetCallback {

    fun onResult(info: EffectInfoResult?)
}
