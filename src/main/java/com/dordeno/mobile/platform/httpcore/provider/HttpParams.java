/*
 * Mutable bag of per-request settings, filled through setters: language, timeout, region, user,
 * product, device, token, interceptors, OkHttp cache and domain. Boxed values stay null until set,
 * so a reader can tell "unset" from zero. getDomain does not just return the stored domain: it
 * first consults the server type saved in app settings.
 */
package com.dordeno.mobile.platform.httpcore.provider;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.viva_setting.ServerType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;

import app.setting.VivaSettingLoader;

public class HttpParams
{
    private  String               language;
    private  Long               callTimeoutMills;
    private  String            regionCode;
    private  Long               userId;
    private  Long               productId;
    private  String               deviceId;
    private  String               token;
    private  DordeNoDomain        domain;
    /**
     * Interceptors keep the order in which they were added; null ones are dropped by
     * addInterceptor.
     */
    private final List<Interceptor> mInterceptorList = new ArrayList<>();
    private Cache mCache;

    public HttpParams(){
    }

    /**
     * Reloads the settings model on every call, using the context held by DordeNoHttpCore. For the
     * QA, QA_ABROAD, QA_XJP and PreProduction server types, it builds a fresh DordeNoDomain and
     * stores it, replacing any domain given to setDomain. For any other type, it returns whatever
     * setDomain stored, or null if setDomain was never called. For example, with QA_XJP saved, a
     * domain set earlier is discarded and the QA_XJP domain is returned.
     */
    public DordeNoDomain getDomain()
    {
        ServerType mServerType = VivaSettingLoader.loadModel(DordeNoHttpCore.getHttpContext()).mServerType;
        if (mServerType == ServerType.QA)
        {
            domain = new DordeNoDomain(DordeNoDomain.TYPE_QA);
        }
        else if (mServerType == ServerType.QA_ABROAD)
        {
            domain = new DordeNoDomain(DordeNoDomain.TYPE_QA_ABROAD);
        }
        else if (mServerType == ServerType.QA_XJP)
        {
            domain = new DordeNoDomain(DordeNoDomain.TYPE_QA_XJP);
        }
        else if (mServerType == ServerType.PreProduction)
        {
            domain = new DordeNoDomain(DordeNoDomain.TYPE_PRE_PRODUCTION);
        }
        return domain;
    }

    public void addInterceptor(Interceptor interceptor){
        if(interceptor == null){
            return;
        }
        mInterceptorList.add(interceptor);
    }

    /**
     * Returns the field itself, so a caller's changes to the list change this object's
     * interceptors.
     */
    public List<Interceptor> getInterceptorList() {
        return mInterceptorList;
    }

    public Cache getCache() {
        return mCache;
    }

    public Long getCallTimeoutMills() {
        return callTimeoutMills;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public Long getProductId() {
        return productId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getToken() {
        return token;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCache(Cache mCache) {
        this.mCache = mCache;
    }

    public void setCallTimeoutMills(Long callTimeoutMills) {
        this.callTimeoutMills = callTimeoutMills;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDomain(@NonNull DordeNoDomain domain) {
        this.domain = domain;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
