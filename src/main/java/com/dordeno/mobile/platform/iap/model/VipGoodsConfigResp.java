package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The VIP goods the commerce server offers (commodity/foreign/query).
 */
public class VipGoodsConfigResp extends BaseResponse {
}
