package com.dordeno.mobile.platform.iap.model;

/**
 * A VIP goods query in its second form (commodity/foreign/query).
 */
public class VipGoodsReqV2 {
}
