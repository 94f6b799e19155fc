package com.dordeno.mobile.platform.device.model;

import androidx.annotation.Keep;

/**
 * The daily device report: device info (JSON) and the camera album's name.
 */
@Keep
public class ReportRequest {
    private String deviceInfo;
    private String albumName;

    public String getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
    public String getAlbumName() { return albumName; }
    public void setAlbumName(String albumName) { this.albumName = albumName; }
}
