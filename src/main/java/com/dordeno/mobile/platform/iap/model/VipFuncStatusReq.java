package com.dordeno.mobile.platform.iap.model;

/**
 * A VIP function query (vip/function/query).
 */
public class VipFuncStatusReq {
}
