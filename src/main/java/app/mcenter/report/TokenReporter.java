/*
 * Posts a push-token report to the reportToken endpoint and returns the response as an Observable,
 * turning setup exceptions into an error Observable instead of throwing.
 */
package app.mcenter.report;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.mcenter.MCenterApi;
import com.dordeno.mobile.platform.mcenter.model.PushClientResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import org.json.JSONObject;

public class TokenReporter {
    public static Observable<PushClientResponse> reportToken(@NonNull JSONObject content) {
        Log.d("DordeNoHttpCore", "MCenterApiProxy->reportToken->content=" + content.toString());
        try {
            MCenterApi mCenterApi=DordeNoHttpCore.getServiceInstance(MCenterApi.class, "api/rest/mc/push/reportToken/v2");
            return mCenterApi.reportToken(PostParamsBuilder.buildRequestBody("api/rest/mc/push/reportToken/v2", content))
                    .retry(new Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable throwable) throws Exception {
                            return false;
                        }
                    }); //return false：不重试
        } catch (Exception e) {
            // Exceptions thrown while building the service or the request body reach the caller as
            // Observable.error.
            Log.e("DordeNoHttpCore", e.getMessage());
            return Observable.error(e);
        }
    }
}
