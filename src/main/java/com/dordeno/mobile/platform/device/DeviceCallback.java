/*
 * Success or failure callback, with no data, for a device operation.
 */
package com.dordeno.mobile.platform.device;

public interface DeviceCallback {
    void onSuccess();

    void onFailure();
}
