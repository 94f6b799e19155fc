/*
 * Plain bean of device identifiers, country code and device info, with one getter and one setter
 * per field. @Keep keeps its member names through code shrinking, which matters when the fields
 * are serialized by reflection.
 */
package com.dordeno.mobile.platform.device.model;

import androidx.annotation.Keep;

/**
 * What the device center registers a device by (sent encrypted in field "a").
 */
@Keep
public class DeviceRequest {
    private String uuid;
    private String deviceId;
    private String idfaId;
    private String oaid;
    private String utdid;
    private String appsflyerId;
    private String countryCode;
    private String deviceInfo;

    /**
     * The accessors only store and return references with no checks, so fields that are never set
     * stay null.
     */
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getIdfaId() { return idfaId; }
    public void setIdfaId(String idfaId) { this.idfaId = idfaId; }
    public String getOaid() { return oaid; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public String getUtdid() { return utdid; }
    public void setUtdid(String utdid) { this.utdid = utdid; }
    public String getAppsflyerId() { return appsflyerId; }
    public void setAppsflyerId(String appsflyerId) { this.appsflyerId = appsflyerId; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
}
