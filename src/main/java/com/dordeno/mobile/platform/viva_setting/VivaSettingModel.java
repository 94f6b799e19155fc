package com.dordeno.mobile.platform.viva_setting;

/**
 * The settings that VivaSettingLoader reads from the setting provider.
 */
public class VivaSettingModel {
    public String vivaCountryName;
    public String vivaCountryCode;
    public String vivaIp;
    public ServerType mServerType = ServerType.Production;
    public boolean mLoggerEnable;
    public TestMediaSource mediaSource;
    public boolean mIsProUser;
    public boolean mIsAllowSearchTemplateCode;
    public String reason;
}
