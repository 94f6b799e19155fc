package app.billing

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * A song server call (the nullable Single of a SongApi method) as a Single on the io scheduler, like
 * billingapi.BillingErrorTransformer's calls; a call that gave no Single ends it with an error, and
 * the caller reads the response's own code.
 */
fun <T> generateBillingErrorSingle(single: Single<T>?): Single<T> =
    (single ?: Single.error(IllegalStateException("no song service"))).subscribeOn(Schedulers.io())
