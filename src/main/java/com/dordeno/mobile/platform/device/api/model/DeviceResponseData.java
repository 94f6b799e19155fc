/*
 * Holds the decrypted registration or info-update payload that DeviceApiProxy parses with Gson
 * from DeviceResponse.dataStr.
 */
package com.dordeno.mobile.platform.device.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DeviceResponseData {

    @SerializedName("duid")
    public long duid;

    @SerializedName("duidDigest")
    public String duidDigest;

    @SerializedName("matchType")
    public int matchType;

    @SerializedName("zone")
    public String zone;

    /**
     * Gson builds this class through its no-arg constructor, so a payload without these keys
     * leaves them at -1; {"duid":5} gives registerTime -1.
     */
    @SerializedName("registerDuration")
    public long registerDuration = -1;

    @SerializedName("registerTime")
    public long registerTime = -1;
}
