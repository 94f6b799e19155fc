package com.dordeno.mobile.platform.iap.model;

/**
 * A consumable purchase (consumable/perform).
 */
public class ConsumableReq {
}
