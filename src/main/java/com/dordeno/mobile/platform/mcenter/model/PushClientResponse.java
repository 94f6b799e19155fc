package com.dordeno.mobile.platform.mcenter.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The message center's answer to a push token report: whether it took the token.
 */
@Keep
public class PushClientResponse extends BaseResponse {
    public boolean data;
}
