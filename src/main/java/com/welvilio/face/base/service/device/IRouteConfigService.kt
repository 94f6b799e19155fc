/*
 * ARouter provider contract that hands out a map of delivered URL prefixes keyed by the ub and
 * medi constants.
 */
package com.welvilio.face.base.service.device

import com.alibaba.android.arouter.facade.template.IProvider

interface IRouteConfigService : IProvider {

    companion object {
        /**
         * 动态化下发的URL请求前缀
         */
        const val URL_UB_KEY = "ub"
        const val URL_MEDI_KEY = "medi"
    }

    /**
     * 下发的URL 的map key取值为 ub or medi
     */
    fun getDomainMap(): HashMap<String, String>?
}
