package com.dordeno.jallarix.common.userbehaviorutils;

import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;

/**
 * What the Sensors behaviour log starts with: where events and A/B results go, who the device is,
 * and the properties sent with every event.
 */
public class SensorBehaviourConfig {
    String abServerUrl;
    String loggerServerUrl;
    String duidString;
    long deviceRegisterTime;
    String platformName;
    boolean debug;
    SensorsDataDynamicSuperProperties dynamicSuperProperties;

    public void setAbServerUrl(String abServerUrl) {
        this.abServerUrl = abServerUrl;
    }

    public void setLoggerServerUrl(String loggerServerUrl) {
        this.loggerServerUrl = loggerServerUrl;
    }

    public void setDuidString(String duidString) {
        this.duidString = duidString;
    }

    public void setDeviceRegisterTime(long deviceRegisterTime) {
        this.deviceRegisterTime = deviceRegisterTime;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDynamicSuperProperties(SensorsDataDynamicSuperProperties dynamicSuperProperties) {
        this.dynamicSuperProperties = dynamicSuperProperties;
    }
}
