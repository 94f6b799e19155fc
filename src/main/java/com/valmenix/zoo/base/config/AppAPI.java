/*
 * Declares one Retrofit GET call whose full URL and already-encoded query parameters come from the
 * caller, and which returns the body as JSON.
 */
package com.valmenix.zoo.base.config;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

interface AppAPI {
    @GET
    Single<JsonObject> getAppConfig(@Url String baseurl, @QueryMap(encoded = true) Map<String, String> sign);
}
