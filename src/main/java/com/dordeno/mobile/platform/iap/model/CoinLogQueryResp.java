package com.dordeno.mobile.platform.iap.model;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * A page of a user's virtual coin log (virtual/log/query).
 */
public class CoinLogQueryResp extends BaseResponse {
}
