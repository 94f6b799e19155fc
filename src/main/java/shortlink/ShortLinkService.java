/*
 * Wraps two POST endpoints: one turns a long URL into a short one, and the other turns it back.
 * Each call puts the single input URL into a JSON object and logs it. It then asks DordeNoHttpCore
 * for a QLinkApi bound to the endpoint path and returns that API's Observable, set to subscribe on
 * the RxJava IO scheduler. Any exception while building the request is logged and returned as an
 * error Observable, so callers see failures only through the stream and never as a thrown
 * exception.
 */
package shortlink;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.link.QLinkApi;
import com.dordeno.mobile.platform.link.model.ShortLinkResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;

import org.json.JSONObject;

import common.HttpCoreLog;

public class ShortLinkService {
    public static final String TAG = "a";
    /**
     * Holds both endpoint paths used below and is filled once in the static block; its initial
     * capacity of 4 leaves room beyond the two entries.
     */
    public static final HashSet<String> LINK_PATHS;

    static {
        LINK_PATHS = new HashSet<>(4);
        LINK_PATHS.add("/api/rest/drc/shortUrl");
        LINK_PATHS.add("/api/rest/drc/longUrl");
    }

    /**
     * Sends the body {"longUrl": longUrl} to the short-URL path; the same path string goes to
     * getServiceInstance, buildRequestBody and both log lines, so they all refer to one endpoint.
     */
    public static Observable<ShortLinkResponse> toShortUrl(String longUrl){
        try {
            JSONObject content = new JSONObject();
            // A null longUrl adds no key, because JSONObject.put with a null value removes the
            // mapping, so the body becomes {}.
            content.put("longUrl", longUrl);
            // The debug line takes the form a->/api/rest/drc/shortUrl->content={...}, with TAG as
            // the prefix.
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + "/api/rest/drc/shortUrl" + "->" + "content=" + content);
            // subscribeOn makes the upstream work run on the IO scheduler once the caller
            // subscribes; callers that touch the UI still need their own observeOn.
            return DordeNoHttpCore.getServiceInstance(QLinkApi.class, "/api/rest/drc/shortUrl")
                    .long2ShortV2(PostParamsBuilder.buildRequestBody("/api/rest/drc/shortUrl", content))
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<ShortLinkResponse>() {
                        @Override
                        public void accept(ShortLinkResponse response) throws Exception {

                        }
                    });
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + "/api/rest/drc/shortUrl" + "->" + "e=" + e.getMessage(), e);
            // The subscriber's onError receives the same exception that was just logged.
            return Observable.error(e);
        }
    }


    /**
     * Works like toShortUrl, but sends {"shortUrl": shortUrl} to the long-URL path, so the path
     * names the result rather than the input.
     */
    public static Observable<ShortLinkResponse> toLongUrl(String shortUrl){
        try {
            JSONObject content = new JSONObject();
            content.put("shortUrl", shortUrl);
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + "/api/rest/drc/longUrl" + "->" + "content=" + content);
            return DordeNoHttpCore.getServiceInstance(QLinkApi.class, "/api/rest/drc/longUrl")
                    .short2LongV2(PostParamsBuilder.buildRequestBody("/api/rest/drc/longUrl", content))
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<ShortLinkResponse>() {
                        @Override
                        public void accept(ShortLinkResponse response) throws Exception {

                        }
                    });
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + "/api/rest/drc/longUrl" + "->" + "e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

}
