package com.dordeno.mobile.platform.httpcore;

/**
 * Options for the common params that a request body carries.
 */
public class CommonParam
{
    /**
     * True leaves the device and user ids out of the common params.
     */
    public boolean isPrivacy;

    /** The user token that a commerce request sends. */
    public String userToken;
}
