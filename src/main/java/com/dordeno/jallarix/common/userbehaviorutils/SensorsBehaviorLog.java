package com.dordeno.jallarix.common.userbehaviorutils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.viva_setting.ServerType;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

import app.setting.VivaSettingLoader;

/**
 * The behaviour log on the Sensors Analytics SDK: starts it with the config, identifies the
 * device and sends the platform and the dynamic super properties with every event.
 */
public class SensorsBehaviorLog {

    private static volatile boolean inited;

    public static void init(Context context, SensorBehaviourConfig config) {
        SAConfigOptions options = new SAConfigOptions(serverUrl(context, config.loggerServerUrl));
        options.enableLog(config.debug);
        SensorsDataAPI.startWithConfigOptions(context, options);
        SensorsDataAPI api = SensorsDataAPI.sharedInstance();
        if (!TextUtils.isEmpty(config.duidString)) {
            api.login(config.duidString);
        }
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("platform_name", config.platformName);
            if (config.deviceRegisterTime > 0) {
                superProperties.put("device_register_time", config.deviceRegisterTime);
            }
        } catch (JSONException ignore) {
        }
        api.registerSuperProperties(superProperties);
        if (config.dynamicSuperProperties != null) {
            api.registerDynamicSuperProperties(config.dynamicSuperProperties);
        }
        inited = true;
    }

    public static void profileSet(JSONObject properties) {
        if (inited) {
            SensorsDataAPI.sharedInstance().profileSet(properties);
        }
    }

    /**
     * With the QA server setting, events go to the test server (path and query kept), as every
     * other request does.
     */
    static String serverUrl(Context context, String url) {
        if (VivaSettingLoader.loadModel(context).mServerType != ServerType.QA) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return new DordeNoDomain(DordeNoDomain.TYPE_QA).getPlatformDomain() + path + query;
    }
}
