package com.dordeno.mobile.platform.device;

import java.util.HashMap;

/**
 * The app's side of device login: the login result and the events to log.
 */
public interface DeviceLoginCallback {
    /** 1: the stored device is still valid, 2: the device logged in anew */
    void onDeviceEvent(int deviceLoginType);

    void onReport(String event, HashMap<String, String> map);
}
