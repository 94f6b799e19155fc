/*
 * Exception carrying a mutable integer error code alongside its message.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform

class BillingDevErrorException(var errCode: Int, msg: String) : Exception(msg)
