package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * A user's VIP state (vip/query).
 */
public class VipQueryResp extends BaseResponse {
}
