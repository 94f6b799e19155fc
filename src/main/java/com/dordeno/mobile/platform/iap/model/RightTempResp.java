package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * A page of a user's rights (user/rights/query).
 */
public class RightTempResp extends BaseResponse {
}
