/*
 * For one push type, builds an observable that reads the channel's token on a new thread, retrying
 * after one-second pauses while TokenQueryFunction throws.
 */
package com.dordeno.mobile.component.push;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TokenFetcher implements Function<Integer, Observable<PushTokenInfo>> {

    public final PushClientManager pushClientManager;
    public final Context context;

    public TokenFetcher(PushClientManager pushClientManager, Context context) {
        this.pushClientManager = pushClientManager;
        this.context = context;
    }

    @Override
    public Observable<PushTokenInfo> apply(Integer pushType) {
        // One TokenQueryFunction is built per call, so its retry counter persists across the
        // resubscriptions that retryWhen triggers.
        return Observable.just(pushType)
                .observeOn(Schedulers.newThread())
                .map(new TokenQueryFunction(this)).retryWhen(new RetryDelayFunction(this));
    }
}
