/*
 * Maps each error passed to it to one timer that fires after 1000 ms, whatever the error, so
 * retryWhen resubscribes one second later.
 */
package com.dordeno.mobile.component.push;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class OneSecondDelay implements Function<Throwable, ObservableSource<?>> {

    public final RetryDelayFunction retryDelayFunction;

    public OneSecondDelay(RetryDelayFunction retryDelayFunction) {
        this.retryDelayFunction = retryDelayFunction;
    }

    @Override
    public ObservableSource<?> apply(Throwable throwable) {
        return Observable.timer(1000L, TimeUnit.MILLISECONDS);
    }
}
