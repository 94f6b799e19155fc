package com.dordeno.mobile.platform.link;

import com.dordeno.mobile.platform.link.model.ShortLinkResponse;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Short link service: a long URL to a short one and back.
 */
public interface QLinkApi {
    @POST("/api/rest/drc/shortUrl")
    Observable<ShortLinkResponse> long2ShortV2(@Body RequestBody body);

    @POST("/api/rest/drc/longUrl")
    Observable<ShortLinkResponse> short2LongV2(@Body RequestBody body);
}
