package com.dordeno.mediasource.link

import app.ixbebex.LinkInfo

/**
 * Receives the outcome of resolving a short link.
 */
interface IQuLinkCallback {
    /**
     * 短链解析结果回调
     *
     * @param isSuccess 是否解析成功
     * @param linkInfo  LinkInfo
     */
    fun onLinkResult(isSuccess: Boolean, linkInfo: LinkInfo?)
}
