/*
 * Sends the two router lookups as RxJava Observables that subscribe on the io scheduler. Each
 * method turns the JSON content into an OkHttp request body with a params builder keyed by its
 * endpoint path, gets the RouteApi service for that path from the shared HTTP core, and calls it
 * with the host. Only getRouteMap checks the route manager's config and may route through the
 * core's request proxy. Any failure while building the call is logged, reported with host and
 * content, and returned as an error Observable rather than thrown.
 */
package route.api;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.GetParamsBuilder;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.route.RouteManager;
import com.dordeno.mobile.platform.route.api.RouteApi;
import com.dordeno.mobile.platform.route.api.model.RouteConfigResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

import app.route.report.RouteReport;

import common.HttpCoreLog;

import evdetor.EvdeTorGate;

public class RouteApiClient {

    /**
     * TAG only prefixes the debug and error log lines below.
     */
    public static final String TAG = "a";

    public static Observable<RouteConfigResponse> getRouteMap(String host, @NonNull JSONObject jsContent) {
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + host + "->content=" + jsContent);
        try {
            RouteApi routeService = DordeNoHttpCore.getServiceInstance(RouteApi.class, "api/rest/router/domain/getRouterMap");
            if (RouteManager.getInstance().getConfig().isProxyEnabled()) {
                HttpCoreLog.logDebug("DordeNoHttpCore", "DordeNoHttpCore.getRequestProxy()");
                // The io-scheduled Observable is wrapped by the proxy's applyCache with a request
                // model built from true, and callers get whatever Observable the proxy returns.
                return DordeNoHttpCore
                        .getRequestProxy().applyCache(routeService.getRouteMap(host, GetParamsBuilder.buildRequestBody
                                        ("api/rest/router/domain/getRouterMap", jsContent))
                                .subscribeOn(Schedulers.io()),new EvdeTorGate.RequestModel<>(true));
            } else {
                HttpCoreLog.logDebug("DordeNoHttpCore", "routeApi.getRouteMap");
                return routeService.getRouteMap(host, GetParamsBuilder.buildRequestBody("api/rest/router/domain/getRouterMap", jsContent)).subscribeOn(Schedulers.io());
            }
        } catch (IncompatibleClassChangeError e) {
            // IncompatibleClassChangeError is an Error, not an Exception, so it needs its own
            // catch; it is raised at link time when a referenced class has changed shape.
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + host + "->e=" + e.getMessage(), e);
            RouteReport.reportRouteError(e, host, jsContent);
            // Only failures thrown while the Observable is being built land here; errors after
            // subscription arrive through the returned Observable itself.
            return Observable.error(e);
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + host + "->e=" + e.getMessage(), e);
            RouteReport.reportRouteError(e, host, jsContent);
            return Observable.error(e);
        }
    }

    public static Observable<RouteConfigResponse> getDomain(String host, @NonNull JSONObject jsContent) {
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + host + "->content=" + jsContent);

        try {
            // Unlike getRouteMap, this endpoint uses the POST params builder and never goes
            // through the proxy, whatever the config says.
            RequestBody body = PostParamsBuilder.buildRequestBody("api/rest/router/domain/get", jsContent);
            return DordeNoHttpCore.getServiceInstance(RouteApi.class, "api/rest/router/domain/get").getDefaultRouteDefault(host, body).subscribeOn(Schedulers.io());
        } catch (IncompatibleClassChangeError e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + host + "->e=" + e.getMessage(), e);
            RouteReport.reportRouteError(e, host, jsContent);
            return Observable.error(e);
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + host + "->e=" + e.getMessage(), e);
            RouteReport.reportRouteError(e, host, jsContent);
            return Observable.error(e);
        }
    }
}
