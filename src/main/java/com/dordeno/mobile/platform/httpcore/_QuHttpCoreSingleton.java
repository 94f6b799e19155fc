/*
 * Holds process-wide HTTP state in one lazily created instance: the URL cache, request proxy,
 * config, app context, event listener, downloader and Retrofit client. init must run once with an
 * HttpConfig before getHttpConfig, getHttpContext and getQuKVEventListener return non-null values;
 * it checks the app key and then starts the request proxy. The client provider is stored
 * separately through setHttpClientProvider and stays null until that call.
 */
package com.dordeno.mobile.platform.httpcore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.download.IDownloader;
import com.dordeno.mobile.platform.httpcore.provider.HttpClientProvider;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.monitor.QuKVEventListener;
import com.dordeno.mobile.platform.util.QVAppRuntime;

import app.cache.UrlInfoCache;

import download.HttpDownloader;

import evdetor.EvdeTorGate;

public class _QuHttpCoreSingleton
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile _QuHttpCoreSingleton instance = null;
    private HttpClientProvider sHttpClientProvider;
    private       UrlInfoCache
                                            mDordeNoHttpCache = new UrlInfoCache();
    private       Context                   mContext;
    private _DordeNoRetrofitClient                    mDordeNoRetrofitClient;
    private EvdeTorGate mRequestProxy = new EvdeTorGate();
    private       HttpConfig                mHttpConfig;
    /**
     * Guards init so only its first call runs.
     */
    private volatile boolean                  inited = false;
    private IDownloader mDownloader;
    /**
     * Static and overwritten by init with the config's debug flag.
     */
    public static boolean DEBUG = false;
    private QuKVEventListener mQuKVEventListener;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static _QuHttpCoreSingleton getInstance()
    {
        if (instance == null)
        {
            synchronized (_QuHttpCoreSingleton.class)
            {
                if (instance == null)
                {
                    instance = new _QuHttpCoreSingleton();
                }
            }
        }
        return instance;
    }

    public void setHttpClientProvider(HttpClientProvider provider){
        sHttpClientProvider = provider;
    }

    @NonNull
    public IDownloader getDownloader(){
        if(mDownloader == null){
            mDownloader = new HttpDownloader();
        }
        return mDownloader;
    }

    /**
     * Creates the Retrofit client on first use and passes all three arguments to it unchanged.
     */
    public <T> T getServiceInstance(Class<T> cls, String baseUrl, boolean requestOrg)
    {
        if (mDordeNoRetrofitClient == null)
        {
            mDordeNoRetrofitClient = new _DordeNoRetrofitClient();
        }
        return mDordeNoRetrofitClient.getServiceInstance(cls, baseUrl, requestOrg);
    }

    /**
     * Later calls return at once, even with a different config. Because inited is set before the
     * checks, a call that throws leaves every later call returning early.
     */
    public void init(Context context, HttpConfig httpConfig)
    {
        if(inited){
            return;
        }
        inited = true;
        mContext = context;
        DEBUG = httpConfig.isDebug;
        mHttpConfig = httpConfig;
        //对AppKey类型进行限制，必须为8位,并且必须为int类型，否则直接crash
        if (mHttpConfig.getAppKey().length() != 8)
        {
            throw new IllegalArgumentException("AppKey length wrong");
        }
        // For example, appKey "12345678" gives 123456, which passes; "01234567" parses to 1234,
        // which is below 100000 and throws.
        int appKeyVersion = mHttpConfig.getAppKeyCode();
        //限定范围100000-999999
        if (appKeyVersion < 100000 || appKeyVersion > 999999)
        {
            throw new IllegalArgumentException("Illegal AppKey version(" + appKeyVersion + "),must >= 100000 && <= 999999 ");
        }
        mQuKVEventListener = httpConfig.kvEventListener;
        mDordeNoHttpCache.setContext(context);
        // Runtime setup and the proxy start come only after both checks pass.
        QVAppRuntime.init(context);
        mRequestProxy.start();
    }

    public EvdeTorGate getRequestProxy()
    {
        return mRequestProxy;
    }

    public UrlInfoCache getHttpCacheMgr()
    {
        return mDordeNoHttpCache;
    }

    public HttpClientProvider getHttpClientProvider()
    {
        return sHttpClientProvider;
    }

    public HttpConfig getHttpConfig()
    {
        return mHttpConfig;
    }

    public Context getHttpContext()
    {
        return mContext;
    }

    public QuKVEventListener getQuKVEventListener()
    {
        return mQuKVEventListener;
    }
}
