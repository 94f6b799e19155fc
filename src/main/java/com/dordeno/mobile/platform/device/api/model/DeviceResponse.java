/*
 * Holds a device response whose "data" arrives as an encrypted string in dataStr; DeviceApiProxy
 * fills dataObj after decrypting it on success.
 */
package com.dordeno.mobile.platform.device.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class DeviceResponse extends BaseResponse {
    @SerializedName("data")
    public String dataStr;
    public DeviceResponseData dataObj;

}
