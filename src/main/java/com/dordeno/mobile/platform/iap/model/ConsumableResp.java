package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The answer to a consumable purchase (consumable/perform).
 */
public class ConsumableResp extends BaseResponse {
}
