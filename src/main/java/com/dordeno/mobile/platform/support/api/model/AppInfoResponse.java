/*
 * App info answer with no fields of its own beyond BaseResponse.
 */
package com.dordeno.mobile.platform.support.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class AppInfoResponse extends BaseResponse {
}
