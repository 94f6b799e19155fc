package com.dordeno.mobile.platform.mediasource.model;

/**
 * Which source an attribution or a link came from.
 */
public enum From {
    UAC,
    FB,
    GPRefer,
    Tiktok,
    Third,
    HUAWEI,
    AFPush,
    AppFlyer,
    B,
    SourceReport,
    firebase,
    applink,
    qulink
}
