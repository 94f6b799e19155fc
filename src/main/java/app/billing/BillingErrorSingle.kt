package app.billing

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The song server's calls as Singles on the io scheduler, like billingapi.BillingErrorTransformer's;
 * an error of the call ends the Single with it, and the caller reads the response's own code.
 */
fun <T> generateBillingErrorSingle(single: Single<T>): Single<T> = single.subscribeOn(Schedulers.io())
