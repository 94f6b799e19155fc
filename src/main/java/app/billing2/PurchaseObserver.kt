/*
 * Receives the value emitted by the purchase-sync stream, casts it to Boolean and passes it to
 * handleResult; the subscribe, error and complete callbacks have empty bodies.
 */
package app.billing2

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class PurchaseObserver : Observer<Any> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(o: Any) {
        // A non-Boolean value would make this cast throw.
        handleResult(o as Boolean)
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    private fun handleResult(successful: Boolean) {

    }
}
