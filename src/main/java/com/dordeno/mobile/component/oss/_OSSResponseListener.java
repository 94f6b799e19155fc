package com.dordeno.mobile.component.oss;

import com.dordeno.mobile.platform.oss.model.OSSUploadResponse;

/**
 * Gets the token answer, or null and an error message when the request failed.
 */
public interface _OSSResponseListener {
    void onResponse(OSSUploadResponse response, String errorMsg);
}
