package com.dordeno.mobile.platform.monitor.model;

/**
 * Which platform module a monitor reports for.
 */
public enum MonitorType {
    MidDownloader
}
