package com.priretro.ailab.aicover

import app.billing.BillingManager

internal class LoadTemplateCodeCoroutine(
    private val fragment: AiCoverFragment
) {

    suspend fun run() {
        val selectedItem = fragment.getSelectedItem()
        // Null when nothing is selected; it is passed on unchecked.
        val mTemplateCode = selectedItem?.getTemplateInfo()?.templateCode
        BillingManager.markTemplateUsed(mTemplateCode)
    }
}
