/*
 * Request that bundles a query type, an optional effect model and a result callback; positionInfo
 * and trackInfo are assigned after construction.
 */
package com.dordeno.mobile.engine.project.effect

import com.dordeno.mobile.engine.model.EffectDataModel

/**
 * 搜索Effcet 原始轨道片段使用
 */
class EffectInfoGetRequest(
    val type: EffectInfoGetType,
    var dataModel: EffectDataModel?,
    var callback: EffectInfoGetCallback?
) {
    var positionInfo: EffectQueryParams? = null
    var trackInfo: EffectSearchParams? = null
}
