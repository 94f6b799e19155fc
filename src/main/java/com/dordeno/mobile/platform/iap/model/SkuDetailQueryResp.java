package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The commodities the server lists (commodity/query).
 */
public class SkuDetailQueryResp extends BaseResponse {
}
