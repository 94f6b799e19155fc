package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * Whether a text passed the content check.
 */
@Keep
public class CheckTextResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        /** the text may be used */
        public boolean pass;
    }
}
