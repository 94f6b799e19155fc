package com.dordeno.mobile.platform.httpcore;

import android.text.TextUtils;

import app.setting.VivaSettingLoader;

/**
 * The domain a request goes to: a routed or fixed URL, or one of the test servers (by type).
 */
public class DordeNoDomain
{
    public static final int TYPE_URL = 0;
    public static final int TYPE_QA_ABROAD = 1;
    public static final int TYPE_QA = 2;
    public static final int TYPE_PRE_PRODUCTION = 3;
    public static final int TYPE_QA_XJP = 4;

    private final int type;
    private final String domain;

    public DordeNoDomain(String domain)
    {
        this.type = TYPE_URL;
        this.domain = domain;
    }

    /**
     * A test server; its address is the viva setting's server ip (KEY_IP).
     */
    public DordeNoDomain(int type)
    {
        this.type = type;
        this.domain = null;
    }

    public int getType()
    {
        return type;
    }

    public String getPlatformDomain()
    {
        if (type == TYPE_URL)
        {
            return domain;
        }
        String ip = VivaSettingLoader.loadModel(DordeNoHttpCore.getHttpContext()).vivaIp;
        if (TextUtils.isEmpty(ip))
        {
            throw new IllegalStateException("no server ip set for server type " + type);
        }
        return ip.startsWith("http") ? ip : "http://" + ip;
    }
}
