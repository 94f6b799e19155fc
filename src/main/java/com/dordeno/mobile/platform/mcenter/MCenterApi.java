/*
 * Retrofit interface for the message center. reportToken sends a push token report as a prebuilt
 * request body and emits the server's PushClientResponse.
 */
package com.dordeno.mobile.platform.mcenter;

import com.dordeno.mobile.platform.mcenter.model.PushClientResponse;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's message center: push token reports.
 */
public interface MCenterApi {
    /**
     * The path is relative, so it resolves against the base URL of the Retrofit that creates this
     * service.
     */
    @POST("api/rest/mc/push/reportToken/v2")
    Observable<PushClientResponse> reportToken(@Body RequestBody body);
}
