package com.dordeno.mobile.platform.httpcore;

import android.content.Context;

import com.dordeno.mobile.platform.download.IDownloader;
import com.dordeno.mobile.platform.httpcore.provider.HttpClientProvider;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;

import app.cache.UrlInfoCache;

import evdetor.EvdeTorGate;

/**
 * Static entry to the HTTP core: init once with the app's config, set the provider that gives
 * each API path its domain and params, then get Retrofit services by API path.
 */
public class DordeNoHttpCore
{
    public static void init(Context context, HttpConfig httpConfig)
    {
        _QuHttpCoreSingleton.getInstance().init(context, httpConfig);
    }

    public static void setHttpClientProvider(HttpClientProvider provider)
    {
        _QuHttpCoreSingleton.getInstance().setHttpClientProvider(provider);
    }

    public static HttpClientProvider getHttpClientProvider()
    {
        return _QuHttpCoreSingleton.getInstance().getHttpClientProvider();
    }

    /**
     * The service for apiPath, on the domain that the provider gives for that path.
     */
    public static <T> T getServiceInstance(Class<T> cls, String apiPath)
    {
        return getServiceInstance(cls, apiPath, true);
    }

    /**
     * requestOrg false leaves out the common headers (device, user, language, region).
     */
    public static <T> T getServiceInstance(Class<T> cls, String apiPath, boolean requestOrg)
    {
        return _QuHttpCoreSingleton.getInstance().getServiceInstance(cls, apiPath, requestOrg);
    }

    public static Context getHttpContext()
    {
        return _QuHttpCoreSingleton.getInstance().getHttpContext();
    }

    public static HttpConfig getHttpConfig()
    {
        return _QuHttpCoreSingleton.getInstance().getHttpConfig();
    }

    public static EvdeTorGate getRequestProxy()
    {
        return _QuHttpCoreSingleton.getInstance().getRequestProxy();
    }

    public static UrlInfoCache getDordeNoHttpCache()
    {
        return _QuHttpCoreSingleton.getInstance().getHttpCacheMgr();
    }

    public static IDownloader getDownloader()
    {
        return _QuHttpCoreSingleton.getInstance().getDownloader();
    }
}
