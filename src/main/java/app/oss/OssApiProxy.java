/*
 * Requests an upload token for object storage by posting a JSON command to a fixed relative REST
 * path. The command is logged, built into a request body for that path and sent through the HTTP
 * core's OSS service. The returned Observable subscribes on the IO scheduler. An exception while
 * building the call comes back as an error Observable instead of being thrown.
 */
package app.oss;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.oss.OSSApi;
import com.dordeno.mobile.platform.oss.model.OSSUploadResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class OssApiProxy {

    /**
     * The same path is used to get the service instance and to build the request body.
     */
    static final String OSS_TOKEN_SERVER_URL = "api/rest/oss/base/upload";

    public static Observable<OSSUploadResponse> requestOssToken(@NonNull JSONObject cmd) {
        String baseUrl = OSS_TOKEN_SERVER_URL;
        Log.d("DordeNoHttpCore", "OSSApiProxy->getOSSToken->content=" + cmd.toString());
        try {
            return DordeNoHttpCore.getServiceInstance(OSSApi.class, baseUrl)
                    .getOSSToken(PostParamsBuilder.buildRequestBody(baseUrl, cmd))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.e("DordeNoHttpCore", String.valueOf(e.getMessage()));
            return Observable.error(e);
        }
    }
}
