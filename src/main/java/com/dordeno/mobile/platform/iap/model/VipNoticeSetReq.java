package com.dordeno.mobile.platform.iap.model;

/**
 * A subscription notice setting (subscribe/accept/notice/extend).
 */
public class VipNoticeSetReq {
}
