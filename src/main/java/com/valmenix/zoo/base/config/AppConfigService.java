/*
 * Fetches the app configuration as JSON by getting an AppAPI instance for the given base URL and
 * calling it.
 */
package com.valmenix.zoo.base.config;

import com.google.gson.JsonObject;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import io.reactivex.Single;

import java.util.Map;

public class AppConfigService {

    public static final String BASE_URL = "http://s.api.service.example/api/rest/rt/";

    /**
     * The same baseUrl is used both to get the service instance and as the request URL.
     */
    public static Single<JsonObject> fetchAppConfig(final String baseUrl, final Map<String,String> stringStringMap) {
        return DordeNoHttpCore.getServiceInstance(AppAPI.class, baseUrl).getAppConfig(baseUrl, stringStringMap);
    }
}
