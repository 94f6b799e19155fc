package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The VIP state after the server checked the orders (vip/perform).
 */
public class VipPerformResp extends BaseResponse {
}
