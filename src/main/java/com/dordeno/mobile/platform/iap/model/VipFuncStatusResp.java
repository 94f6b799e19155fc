package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * Which VIP functions a user may use (vip/function/query).
 */
public class VipFuncStatusResp extends BaseResponse {
}
