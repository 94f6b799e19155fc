package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The answer to an order report (order/report).
 */
public class OrderReportResp extends BaseResponse {
}
