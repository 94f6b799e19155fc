package com.dordeno.mobile.platform.iap.model;

/**
 * A Google Play order event for the server (googleOrder/buriedPoint).
 */
public class OrderReport {
}
