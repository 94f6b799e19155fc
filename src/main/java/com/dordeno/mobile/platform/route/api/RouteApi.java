/*
 * Both calls take a full URL through @Url, so the route host can change per request regardless of
 * Retrofit's base URL; getRouteMap sends query parameters, the other posts a body.
 */
package com.dordeno.mobile.platform.route.api;

import com.dordeno.mobile.platform.route.api.model.RouteConfigResponse;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The route server; the url is the route host's full request URL.
 */
public interface RouteApi {
    @GET
    Observable<RouteConfigResponse> getRouteMap(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Observable<RouteConfigResponse> getDefaultRouteDefault(@Url String url, @Body RequestBody body);
}
