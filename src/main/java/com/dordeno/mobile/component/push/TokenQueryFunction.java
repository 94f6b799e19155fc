/*
 * Reads one channel's registration id, throwing to force a retry while the channel is missing or
 * unregistered, then giving up with a type-0, null-id placeholder after five retries.
 */
package com.dordeno.mobile.component.push;

import io.reactivex.functions.Function;

import push.control.BasePushChannel;

public class TokenQueryFunction implements Function<Integer, PushTokenInfo> {

    public final TokenFetcher tokenFetcher;
    public final int maxRetries;
    public int retryCount;

    public TokenQueryFunction(TokenFetcher tokenFetcher) {
        this.tokenFetcher = tokenFetcher;
        this.maxRetries = 5;
        this.retryCount = 0;
    }

    @Override
    public PushTokenInfo apply(Integer pushType) throws Exception {
        BasePushChannel value = (BasePushChannel) PushClientManager.getPushClients(tokenFetcher.pushClientManager).get(pushType.intValue());

        if (value != null && value.registered) {
            return new PushTokenInfo(pushType, value.getRegisterId(tokenFetcher.context));
        } else {
            // Example with a channel that never registers: calls 1 to 5 throw, and call 6 sees
            // retryCount 6 and returns the placeholder.
            retryCount++;
            if (retryCount <= maxRetries) {
                //为了触发重复调用
                throw new Exception("token no ready");
            }
        }

        return new PushTokenInfo(0, null);
    }
}
