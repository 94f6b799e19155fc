package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * A user's virtual coin account (virtual/account/query).
 */
public class CoinQueryResp extends BaseResponse {
}
