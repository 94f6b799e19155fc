package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The answer to a subscription notice setting (subscribe/accept/notice/extend).
 */
public class VipNoticeSetResp extends BaseResponse {
}
