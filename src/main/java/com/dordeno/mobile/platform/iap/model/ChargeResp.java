package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * A prepay order of the commerce server (app/prepay).
 */
public class ChargeResp extends BaseResponse {
}
