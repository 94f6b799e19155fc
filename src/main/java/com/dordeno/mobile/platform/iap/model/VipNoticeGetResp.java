package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The subscription notice settings (subscribe/query/notice/extend).
 */
public class VipNoticeGetResp extends BaseResponse {
}
