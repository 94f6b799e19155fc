package com.dordeno.plugin.net;

import com.google.gson.JsonElement;

import io.reactivex.Single;

import ui.PayRequest;

/**
 * Sends a recharge request for the pay client (registered with PayClientNetHolder).
 */
public interface PayClientNetListener {
    Single<JsonElement> request(PayRequest payRequest);
}
