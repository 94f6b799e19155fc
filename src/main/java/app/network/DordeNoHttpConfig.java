/*
 * Configures the HTTP core SDK once and then supplies request parameters for each API path. init
 * fills an HttpConfig and registers a provider. The provider calls buildHttpParams for every path.
 * That method picks a domain in three steps: a dynamic domain from the routing config service,
 * then a fixed fallback, then a QA or pre-production override from the saved settings. SDK
 * key-value events are forwarded to the behavior log through trackEvent.
 */
package app.network;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvilio.face.base.service.device.IRouteConfigService;
import com.valmenix.zoo.base.support.ApkInfoProvider;
import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;
import com.dordeno.mobile.platform.viva_setting.ServerType;
import com.dordeno.jallarix.common.LogUtilsV2;
import com.dordeno.jallarix.common.UserBehaviorLog;

import java.util.HashMap;

import app.geometry.DownloadNameHelper;

import appkey.AppKeyHelper;

import app.setting.VivaSettingLoader;

import session.UserSession;

import region.RegionHelper;

public class DordeNoHttpConfig {
    public static final String TAG = "DordeNoHttpCoreManager";

    /**
     * 初始化SDK
     */
    public static void init(final Context context) {
        HttpConfig config = new HttpConfig();
        // parseInt throws NumberFormatException if the SDK version string is not purely numeric,
        // and init then stops before the core is initialised.
        config.productId = Integer.parseInt(ApkInfoProvider.getInstance().getSdkVersion());
        config.appKey = AppKeyHelper.getAppKey();
        config.isDebug = ApkInfoProvider.getInstance().isDebuggable();
        config.kvEventListener = (s, hashMap) -> trackEvent(s, hashMap);
        DordeNoHttpCore.init(context, config);
        // The lambda captures context, so each request builds fresh params and sees the current
        // device info, region and settings.
        DordeNoHttpCore.setHttpClientProvider((apiPath) -> buildHttpParams(context, apiPath));
    }

    public static HttpParams buildHttpParams(Context context, String apiPath) {
        HttpParams params = new HttpParams();
        // The user id is always sent as 0 and the device id is null when there is no device user
        // info.
        params.setUserId(0L);
        params.setDeviceId(UserSession.getDeviceUserInfo() != null? UserSession.getDeviceUserInfo().deviceId: null);
        params.setRegionCode(RegionHelper.getRegionCode());
        params.setLanguage(DownloadNameHelper.getLanguage(context));
        DordeNoDomain dynamicDomain = prepareDomain(apiPath);
        // When the config gives no domain for this path, the fixed fallback host is used.
        DordeNoDomain domain = dynamicDomain != null ? dynamicDomain : new DordeNoDomain("https://api-sgp.example");
        // The server type is checked after the domain is chosen, so QA or PreProduction replaces
        // even a dynamic domain; any other type keeps it.
        ServerType mServerType = VivaSettingLoader.loadModel(context).mServerType;
        if (mServerType == ServerType.QA) {
            domain = new DordeNoDomain(DordeNoDomain.TYPE_QA);
        } else if (mServerType == ServerType.PreProduction) {
            domain = new DordeNoDomain(DordeNoDomain.TYPE_PRE_PRODUCTION);
        }
        params.setDomain(domain);
        return params;
    }

    public static DordeNoDomain prepareDomain(String apiPath) {
        HashMap<String, String> domainMap = ARouter.getInstance().navigation(IRouteConfigService.class).getDomainMap();
        // A null or empty map returns null, which makes the caller use its fallback.
        if (domainMap==null || domainMap.size()==0) {
            return null;
        }
        String domain;
        // Only the exact path "api/rest/log/upload" reads the "ub" entry; every other path,
        // including variants with a leading slash, reads "medi".
        if (apiPath.equals("api/rest/log/upload")) {
             domain = domainMap.get("ub");
        } else {
             domain = domainMap.get("medi");
        }
        // A map without the needed key also returns null, so the caller falls back.
        if (domain == null) {
            return null;
        }
        LogUtilsV2.d("prepareDomain=" + domain);
        return new DordeNoDomain(domain);
    }

    public static void trackEvent(String eventName, HashMap eventMap) {
        UserBehaviorLog.onAliEvent(eventName, eventMap);
    }
}
