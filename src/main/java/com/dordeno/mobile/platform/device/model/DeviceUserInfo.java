package com.dordeno.mobile.platform.device.model;

import android.os.Build;

import androidx.annotation.Keep;

/**
 * The logged-in device as the device center answered it; kept by DeviceUserStore.
 */
@Keep
public class DeviceUserInfo {
    /** the duid digest, sent as the device id of every request */
    public String deviceId;
    public long duid;
    public String zoneCode;
    public boolean needResetZone;
    public long lastRequestTime;
    public String deviceModel;
    public int matchType;
    public long registerDuration = -1;
    public long registerTime = -1;

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
