package com.priretro.ailab.module_billing.googlepaylib.listener

/**
 * onConnectionFinished pairs the success flag with a message that may be null.
 */
interface BillingConnectionListener {

    /**
     * Google服务已连接
     */
    fun onConnected()

    /**
     * Google服务连接断开
     */
    fun onDisconnected()

    /**
     * @param success whether the connection succeeded
     */
    fun onConnectionFinished(success: Boolean, message: String?)
}
