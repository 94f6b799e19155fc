package com.dordeno.mobile.platform.iap.model;

/**
 * A VIP goods query (commodity/foreign/query).
 */
public class VipGoodsReq {
}
