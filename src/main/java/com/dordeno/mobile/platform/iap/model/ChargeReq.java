package com.dordeno.mobile.platform.iap.model;

/**
 * A prepay request (app/prepay).
 */
public class ChargeReq {
}
