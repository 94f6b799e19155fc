package com.dordeno.mobile.platform.support.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * The app config (efficacy) answer: the config JSON, the A/B tags and the A/B traces.
 */
@Keep
public class AppConfigResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        /** a JSON object; its toString() is the JSON text the app parses */
        public JsonElement efficacyList;
        public JsonElement abTagList;
        public JsonElement noDeviceConfigs;
        public List<Trace> traces;
    }

    @Keep
    public static class Trace {
        public String sceneCode;
        /** a JSON text */
        public String trace;
    }
}
