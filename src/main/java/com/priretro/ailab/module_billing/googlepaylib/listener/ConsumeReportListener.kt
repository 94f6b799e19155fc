/*
 * Signals whether a consume succeeded or failed, with no data attached.
 */
package com.priretro.ailab.module_billing.googlepaylib.listener

interface ConsumeReportListener {

    fun onConsumeSuccess()

    fun onConsumeFailure()
}
