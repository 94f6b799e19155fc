/*
 * Builds Retrofit clients and sends plain GET, POST and JSON requests, returning each response
 * body as an Observable<String>. request and postJson each build a fresh client through
 * createRetrofit with isEncrypt false, create a MediProxyApi from it and call it with the relative
 * path. The base URL is chosen inside createRetrofit from the server type in the loaded settings,
 * so it is read again for every request. Nothing is sent until the caller subscribes, and the work
 * then runs on the RxJava io scheduler.
 */
package api.proxy;

import android.text.TextUtils;

import com.dordeno.mobile.platform.api.MediProxyApi;
import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.viva_setting.ServerType;
import com.dordeno.mobile.platform.api.MethodType;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import app.setting.VivaSettingLoader;
import converter.CustomConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * api 请求代理类
 */
public class ApiProxy {
    /**
     * Builds a new OkHttp client and Retrofit instance on every call, so no client is shared
     * between requests. isEncrypt true selects the Gson converter and false selects
     * CustomConverterFactory. Both branches add the RxJava2 call adapter, which lets service
     * methods return Observables.
     */
    public static Retrofit createRetrofit(String path, boolean isEncrypt) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // The interceptor copies the outgoing request with the same method and body and passes the
        // copy on through the chain unchanged.
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request newRequest = chain.request().newBuilder().method(request.method(), request
                        .body()).build();
                return chain.proceed(newRequest);
            }
        });

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClientBuilder.build());
        if (isEncrypt) {
            builder.addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        } else {
            builder.addConverterFactory(new CustomConverterFactory()).addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        // relativeUrl is resolved against this fixed base, or the test server when the QA server
        // setting is on. Retrofit requires a base URL that ends in "/".
        if (VivaSettingLoader.loadModel(DordeNoHttpCore.getHttpContext()).mServerType == ServerType.QA) {
            builder.baseUrl(new DordeNoDomain(DordeNoDomain.TYPE_QA).getPlatformDomain() + "/");
        } else {
            builder.baseUrl("https://api.service.example/");
        }
        return builder.build();
    }

    /**
     * 请求不需要加密的数据
     *
     * @param methodType  method 具有 get 、 post 请求
     * @param relativeUrl 不携带域名的请求地址
     * @param content     请求参数
     */
    public static Observable<String> request(MethodType methodType,
                                             String relativeUrl,
                                             Map<String, String> content) {
        // An empty or null relativeUrl throws at call time instead of through the Observable, so
        // callers must guard against it synchronously; an unsupported methodType is reported
        // instead as an Observable error at the end.
        if (TextUtils.isEmpty(relativeUrl)) {
            throw new NullPointerException("ProxyApiProxy parameter Null,method = " + methodType + ", relativeUrl = " + relativeUrl);
        }
        MediProxyApi mediProxyApi = createRetrofit(relativeUrl, false).create(MediProxyApi.class);
        if (methodType == MethodType.GET) {

            // A null map becomes an empty one and any other map is copied, so the service call
            // gets its own map; for example, null gives a GET with no parameters.
            if (null == content) {
                content = new HashMap<>();
            } else {
                content = new HashMap<>(content);
            }
            return mediProxyApi.get(relativeUrl, content)
                    .subscribeOn(Schedulers.io());
        } else if (methodType == MethodType.POST) {

            // A null or empty map sends an empty form body; otherwise entries are added in the
            // map's iteration order.
            FormBody.Builder builder = new FormBody.Builder();
            // If adding an entry throws, the failure is printed and returned as an error
            // Observable, and no form is sent.
            try {
                if (content != null && !content.isEmpty()) {
                    for (Map.Entry<String, String> entry : content.entrySet()) {
                        // FormBody.Builder rejects a null name or value, and that exception
                        // reaches the catch below.
                        builder.add(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Observable.error(e);
            }

            return mediProxyApi.post(relativeUrl, builder.build())
                    .subscribeOn(Schedulers.io());

        } else {
            // Any methodType other than GET or POST ends here without building a request.
            return Observable.error(new Throwable("MethodType wrong"));
        }
    }

    /**
     * Posts the JSONObject's string form as an application/json body through the same plain
     * client. content must not be null because toString is called on it, and an empty relativeUrl
     * throws as it does in request.
     */
    public static Observable<String> postJson(String relativeUrl,
                                              JSONObject content) {
        if (TextUtils.isEmpty(relativeUrl)) {
            throw new NullPointerException("ProxyApiProxy parameter Null,params = " + content + ", relativeUrl = " + relativeUrl);
        }
        MediProxyApi mediProxyApi = createRetrofit(relativeUrl, false).create(MediProxyApi.class);

        return mediProxyApi.post(relativeUrl, RequestBody.create(MediaType.parse("application/json"), content.toString()))
                .subscribeOn(Schedulers.io());

    }
}
