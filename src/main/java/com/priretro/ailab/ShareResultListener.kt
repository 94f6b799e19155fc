/*
 * Share listener whose four callbacks all do nothing, so every share outcome is ignored.
 */
package com.priretro.ailab

import com.dordeno.sns.base.share.SnsShareListener

class ShareResultListener : SnsShareListener {
    override fun a(flag: Int) {}
    override fun b(error: Int, platformCode: Int, errorMsg: String) {}
    override fun c(flag: Int) {}
    override fun d(flag: Int) {}
}
