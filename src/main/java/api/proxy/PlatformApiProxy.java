/*
 * Sends GET or POST requests to the platform domain that the shared HTTP core supplies for each
 * relative path. request delegates to requestWithDomain with encryption off. requestWithDomain
 * builds the absolute URL, builds parameters with GetParamsBuilder or PostParamsBuilder, and calls
 * a MediProxyApi service from DordeNoHttpCore on the io scheduler.
 */
package api.proxy;

import android.text.TextUtils;

import com.dordeno.mobile.platform.api.MediProxyApi;
import com.dordeno.mobile.platform.api.MethodType;
import com.dordeno.mobile.platform.httpcore.GetParamsBuilder;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问通用 api 路径
 */
public class PlatformApiProxy {

    /**
     * 请求不需要加密的数据
     *
     * @param methodType  method 具有 get 、 post 请求
     * @param relativeUrl 不携带域名的请求地址
     * @param params      请求参数
     */
    public static Observable<String> request(MethodType methodType, String relativeUrl, JSONObject params) {
        return requestWithDomain(methodType, relativeUrl, false, params);
    }

    /**
     * isEncrypt only matters for POST, where it switches from post to aesPost; GET ignores it.
     */
    public static Observable<String> requestWithDomain(MethodType methodType, String relativeUrl,
                                                       boolean isEncrypt, JSONObject params) {
        if (TextUtils.isEmpty(relativeUrl)) {
            throw new NullPointerException("ProxyApiProxy parameter Null,method = " + methodType + ", relativeUrl = " + relativeUrl);
        }

        // The domain comes from the request parameters that the HTTP core's client provider
        // returns for this relativeUrl.
        String domain = DordeNoHttpCore.getHttpClientProvider().getRequestParams(relativeUrl).getDomain().getPlatformDomain();
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        // The slash-prefixed relativeUrl is also what the service lookup and parameter builders
        // receive below.
        if (!relativeUrl.startsWith("/")) {
            relativeUrl = "/" + relativeUrl;
        }
        String url = domain + relativeUrl;

        // A JSONException while building parameters is printed and returned as an error Observable.
        if (methodType == MethodType.GET) {
            try {
                return DordeNoHttpCore.getServiceInstance(MediProxyApi.class, relativeUrl, false)
                        .get(url, GetParamsBuilder.buildRequestBody(relativeUrl, params))
                        .subscribeOn(Schedulers.io());
            } catch (JSONException e) {
                e.printStackTrace();
                return Observable.error(e);
            }
        } else if (methodType == MethodType.POST) {

            try {
                if (isEncrypt) {
                    return DordeNoHttpCore.getServiceInstance(MediProxyApi.class, relativeUrl, false)
                            .aesPost(url, PostParamsBuilder.buildRequestBody(relativeUrl, params))
                            .subscribeOn(Schedulers.io());
                } else {
                    return DordeNoHttpCore.getServiceInstance(MediProxyApi.class, relativeUrl, false)
                            .post(url, PostParamsBuilder.buildRequestBody(relativeUrl, params))
                            .subscribeOn(Schedulers.io());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return Observable.error(e);
            }
        }
        // Reached only for a methodType other than GET or POST.
        return Observable.error(new Throwable("MethodType wrong"));
    }
}
