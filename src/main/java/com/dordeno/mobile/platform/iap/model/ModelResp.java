package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The template rights of a user (template/rights/query).
 */
public class ModelResp extends BaseResponse {
}
