package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The state of an order (order/query).
 */
public class OrderStatus extends BaseResponse {
}
