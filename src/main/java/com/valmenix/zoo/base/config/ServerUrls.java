/*
 * Picks the base URL for the configured server type and caches it in a static volatile field after
 * the first QA or pre-production lookup.
 */
package com.valmenix.zoo.base.config;

import com.dordeno.mobile.platform.viva_setting.ServerType;

import app.global.AppEnv;
import app.setting.VivaSettingLoader;

public class ServerUrls {

    public static final String CONFIG_NAME = "VivaConfig";

    /**
     * Once set, this class never resets it, so a later server type change does not alter the
     * returned URL.
     */
    public static volatile String cachedBaseUrl;

    public static String getBaseUrl() {
        ServerType mServerType = VivaSettingLoader.loadModel(AppEnv.INSTANCE.getRequiredApplication()).mServerType;

        // Only QA and pre-production servers get a base URL; otherwise it stays null
        if (cachedBaseUrl == null && (mServerType == ServerType.QA || mServerType == ServerType.PreProduction)) {
            cachedBaseUrl = "https://qa.api.service.example/api/rest/rt/";
        }
        return cachedBaseUrl;
    }

}
