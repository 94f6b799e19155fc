package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The answer to a template right consumption (template/rights/consume).
 */
public class ModelConsumeResp extends BaseResponse {
}
