package com.dordeno.mobile.platform.route.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

import java.util.HashMap;

@Keep
public class RouteConfigResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        /** the country the server sees the device in, and its zone value */
        public String country;
        public String zone;
        /** per zone value: its domains and the headers its requests carry */
        public HashMap<String, ZoneRoute> zones;
    }

    @Keep
    public static class ZoneRoute {
        public HashMap<String, String> params;
        public HashMap<String, String> headers;
    }
}
