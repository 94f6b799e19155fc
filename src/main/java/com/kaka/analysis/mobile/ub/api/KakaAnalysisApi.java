/*
 * Retrofit endpoints that post a ready-made request body to the log path and the metric path; both
 * answer with an UploadResponse stream.
 */
package com.kaka.analysis.mobile.ub.api;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's log collector: behaviour logs and metrics.
 */
public interface KakaAnalysisApi {
    @POST("api/rest/log/upload")
    Observable<UploadResponse> upload(@Body RequestBody body);

    @POST("api/rest/metric/log")
    Observable<UploadResponse> apiUpload(@Body RequestBody body);
}
