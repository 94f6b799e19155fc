/*
 * Keeps one shared list of billing listeners with no duplicates and passes each billing event to
 * all of them. It iterates over a snapshot of the list, so a callback may add or remove listeners.
 */
package app.billing2

import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener

internal object BillingListenerRegistry {

    private val listeners = mutableListOf<BillingClientListener>()

    /**
     * A null listener is ignored, and a listener already in the list (compared by equals) is not
     * added again.
     */
    fun addListener(listener: BillingClientListener?) {
        if (listener == null) return
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removeListener(listener: BillingClientListener) {
        listeners.remove(listener)
    }

    /**
     * @see onFetchPurchase
     */
    fun notifyConnectionChanged(connected: Boolean = false) {
        getListenersCopy()
            .forEach { it?.onFetchPurchase(connected) }
    }

    fun notifyDataRefreshed() {
        getListenersCopy()
            .forEach { it?.onClientReady() }
    }

    fun notifyPurchaseResult(result: Int, success: Boolean, msg: String?, account: String?) {
        getListenersCopy()
            .forEach {
                it?.onPurchaseResult(result,success,msg,account)
            }
    }


    /**
     * Each notify call loops over this new ArrayList, so adding or removing listeners does not
     * change a list that is already being iterated.
     */
    fun getListenersCopy(): List<BillingClientListener> {
        return ArrayList(listeners)
    }
}
