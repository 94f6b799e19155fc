package com.dordeno.mobile.platform.device;

/**
 * Sends the daily device report once a device has logged in.
 */
public class DeviceReportManager {
    private static final DeviceReportManager instance = new DeviceReportManager();

    public static DeviceReportManager getInstance() {
        return instance;
    }

    public void onDeviceLogin() {
        DeviceLoginManager.getInstance().reportDeviceInfoAsync();
    }
}
