/*
 * Used as a map step: the list passed in at construction goes to BillingManager2.consumeAsync, the
 * mapped argument is ignored, and the result is always true.
 */
package app.billing2

import com.android.billingclient.api.Purchase

class PurchaseSyncLambda(private val purchases: List<Purchase>) : Function1<List<Purchase>, Boolean> {
    override fun invoke(it: List<Purchase>): Boolean {
        BillingManager2.consumeAsync(purchases)
        return true
    }
}
