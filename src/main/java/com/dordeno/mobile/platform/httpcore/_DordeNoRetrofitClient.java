/*
 * Creates and caches Retrofit service instances for the backend. getServiceInstance asks the
 * HttpClientProvider for the params of an API path, takes the platform domain as base URL, and
 * reuses a Retrofit cached under domain, header flag and path. Each new Retrofit gets its own
 * OkHttpClient with the call timeout, cache and interceptors from those params, plus an optional
 * header interceptor and an EncryptingInterceptor added last. Responses are parsed first by
 * CustomConverterFactory, then by Gson, and calls return RxJava 2 types.
 */
package com.dordeno.mobile.platform.httpcore;

import android.text.TextUtils;

import com.dordeno.mobile.platform.httpcore.provider.HttpClientProvider;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.crypto.EncryptingInterceptor;
import converter.CustomConverterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit per API path (and header choice) from the params the provider gives for an
 * API path: its interceptors, cache and call timeout, the common headers, and the body encryption
 * of requests marked x-req-format: encoding.
 */
class _DordeNoRetrofitClient
{
    /**
     * Call timeout used when the params give none: 30 seconds for the whole call, from connect to
     * body read.
     */
    private static final long DEFAULT_TIMEOUT_MILLS = 30_000L;

    /**
     * Keyed by base URL, header flag and API path. Entries are never removed, so a domain change
     * adds new entries beside the old ones.
     */
    private final ConcurrentHashMap<String, Retrofit> mRetrofits = new ConcurrentHashMap<>();

    <T> T getServiceInstance(Class<T> cls, String apiPath, boolean requestOrg)
    {
        HttpClientProvider provider = DordeNoHttpCore.getHttpClientProvider();
        if (provider == null)
        {
            // Without a provider there is no domain or params to build from, so the call fails
            // here at once.
            throw new IllegalStateException("DordeNoHttpCore has no HttpClientProvider");
        }
        HttpParams params = provider.getRequestParams(apiPath);
        String baseUrl = params.getDomain().getPlatformDomain();
        // Retrofit rejects a base URL whose path does not end in a slash; for example, host/api
        // becomes host/api/.
        if (!baseUrl.endsWith("/"))
        {
            baseUrl = baseUrl + "/";
        }
        // For example, base host/, requestOrg true and path a/b give the key "host/|true|a/b". The
        // same path with requestOrg false gets a separate Retrofit and client.
        String key = baseUrl + "|" + requestOrg + "|" + apiPath;
        Retrofit retrofit = mRetrofits.get(key);
        // A client is built only on a miss, so its interceptors, cache and timeout are those of
        // the first call for this key. Later changes to those params do not reach it.
        if (retrofit == null)
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(buildClient(apiPath, params, requestOrg))
                    .addConverterFactory(new CustomConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            mRetrofits.put(key, retrofit);
        }
        // Retrofit.create makes a new proxy on each call; only the Retrofit and its client are
        // shared.
        return retrofit.create(cls);
    }

    private OkHttpClient buildClient(final String apiPath, HttpParams params, boolean requestOrg)
    {
        // A null timeout falls back to DEFAULT_TIMEOUT_MILLS; 5000 would give a five-second limit
        // for the whole call.
        Long timeout = params.getCallTimeoutMills();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(timeout != null ? timeout : DEFAULT_TIMEOUT_MILLS, TimeUnit.MILLISECONDS);
        if (params.getCache() != null)
        {
            builder.cache(params.getCache());
        }
        // The common headers are added only when requestOrg is true, so clients cached under false
        // lack them.
        if (requestOrg)
        {
            builder.addInterceptor(new Interceptor()
            {
                @Override
                public okhttp3.Response intercept(Chain chain) throws java.io.IOException
                {
                    // Read per call, so a later device login or language change shows up.
                    HttpParams now = DordeNoHttpCore.getHttpClientProvider().getRequestParams(apiPath);
                    // Request.Builder.header replaces any header of the same name, so these values
                    // override ones the caller set on the request.
                    Request.Builder request = chain.request().newBuilder();
                    HttpConfig config = DordeNoHttpCore.getHttpConfig();
                    if (config != null && config.getAppKey() != null)
                    {
                        request.header("X-App-Key", config.getAppKey());
                    }
                    // The helper skips null and empty values, so a user without an id or token
                    // sends no X-User-Id or X-Token header at all.
                    header(request, "X-Device-Id", now.getDeviceId());
                    header(request, "X-User-Id", now.getUserId());
                    header(request, "X-Token", now.getToken());
                    header(request, "X-Lang", now.getLanguage());
                    header(request, "X-Country", now.getRegionCode());
                    return chain.proceed(request.build());
                }
            });
        }
        // These are added after the header interceptor, so they see the common headers;
        // application interceptors run in the order added.
        for (Interceptor interceptor : params.getInterceptorList())
        {
            builder.addInterceptor(interceptor);
        }
        // Last of the application interceptors, so it sees the request after all the others have
        // changed it.
        builder.addInterceptor(new EncryptingInterceptor());
        return builder.build();
    }

    private static void header(Request.Builder request, String name, Object value)
    {
        // String.valueOf lets non-string values become headers; for example, a user id 42 goes out
        // as "42".
        if (value != null && !TextUtils.isEmpty(String.valueOf(value)))
        {
            request.header(name, String.valueOf(value));
        }
    }
}
