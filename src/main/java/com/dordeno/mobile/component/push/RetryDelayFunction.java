/*
 * Retry handler for token fetching: each error is mapped to a one-second timer, whose emission
 * makes retryWhen resubscribe. It sets no limit itself; TokenQueryFunction ends the retries by
 * returning instead of throwing.
 */
package com.dordeno.mobile.component.push;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryDelayFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    public final TokenFetcher tokenFetcher;
    public final int retryDelayMillis;

    public RetryDelayFunction(TokenFetcher tokenFetcher) {
        this.tokenFetcher = tokenFetcher;
        this.retryDelayMillis = 1000;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
        return throwableObservable.flatMap(new OneSecondDelay(this));
    }
}
