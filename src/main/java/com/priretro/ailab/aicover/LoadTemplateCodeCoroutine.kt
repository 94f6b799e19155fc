/*
 * Marks the template of the fragment's selected voice as used. With no voice or template selected,
 * null is passed on.
 */
package com.priretro.ailab.aicover

import app.billing.BillingManager

internal class LoadTemplateCodeCoroutine(
    private val fragment: AiCoverFragment
) {

    suspend fun run() {
        val selectedItem = fragment.selectedVoice
        val mTemplateCode = selectedItem?.templateInfo?.templateCode
        BillingManager.markTemplateUsed(mTemplateCode)
    }
}
