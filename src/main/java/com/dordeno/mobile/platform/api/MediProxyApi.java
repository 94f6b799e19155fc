package com.dordeno.mobile.platform.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Calls any backend path and hands back the raw answer.
 */
public interface MediProxyApi {
    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, ?> params);

    @POST
    Observable<String> post(@Url String url, @Body RequestBody body);

    /**
     * The body is encrypted on its way out (EncryptingInterceptor).
     */
    @Headers({"x-req-format: encoding"})
    @POST
    Observable<String> aesPost(@Url String url, @Body RequestBody body);
}
