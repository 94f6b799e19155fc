/*
 * An empty response type that adds nothing to BaseResponse.
 */
package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class TemplateAudioSearchResponse extends BaseResponse {
}
