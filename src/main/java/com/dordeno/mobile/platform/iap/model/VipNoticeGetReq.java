package com.dordeno.mobile.platform.iap.model;

/**
 * A subscription notice query (subscribe/query/notice/extend).
 */
public class VipNoticeGetReq {
}
