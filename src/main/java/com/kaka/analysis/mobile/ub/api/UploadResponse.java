/*
 * The reply to a log upload; it adds nothing beyond BaseResponse.
 */
package com.kaka.analysis.mobile.ub.api;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class UploadResponse extends BaseResponse {
}
