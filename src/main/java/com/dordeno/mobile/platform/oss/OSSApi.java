/*
 * Declares one Retrofit POST: the caller builds the request body, and the parsed upload token
 * arrives through an RxJava Observable.
 */
package com.dordeno.mobile.platform.oss;

import com.dordeno.mobile.platform.oss.model.OSSUploadResponse;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's upload token service.
 */
public interface OSSApi {
    @POST("api/rest/oss/base/upload")
    Observable<OSSUploadResponse> getOSSToken(@Body RequestBody body);
}
