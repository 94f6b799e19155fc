/*
 * Single-method callback that receives an effect data model, or null, as the result.
 */
package com.dordeno.mobile.engine.project.effect

import com.dordeno.mobile.engine.model.EffectDataModel

/**
 * 查询Effect的返回
 */
interface EffectDataModelCallback {

    fun onResult(info: EffectDataModel?)
}
