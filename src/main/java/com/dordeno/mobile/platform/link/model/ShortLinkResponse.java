package com.dordeno.mobile.platform.link.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class ShortLinkResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public String shortUrl;
        public String longUrl;
        /** how many times the short link was resolved */
        public int count;
    }
}
