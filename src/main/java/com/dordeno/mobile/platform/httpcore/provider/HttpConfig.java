/*
 * Plain holder of app key, product ids, debug flag and event listener, which the singleton's init
 * reads and validates.
 */
package com.dordeno.mobile.platform.httpcore.provider;

import com.dordeno.mobile.platform.monitor.QuKVEventListener;

public class HttpConfig
{
    public String appKey;
    public Integer productId;
    public Integer vestBagProductId;
    public boolean                            isDebug;
    public QuKVEventListener kvEventListener;

    public String getAppKey()
    {
        return appKey;
    }

    /**
     * Parses the first six characters as a decimal int; throws if appKey is null, shorter than six
     * characters or not numeric there.
     */
    public int getAppKeyCode()
    {
        return Integer.parseInt((appKey).substring(0, 6));
    }

    public Integer getProductId()
    {
        return productId;
    }

    public Integer getVestBagProductId(){
        return vestBagProductId;
    }
}
