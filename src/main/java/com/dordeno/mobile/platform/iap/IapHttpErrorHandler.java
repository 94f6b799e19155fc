package com.dordeno.mobile.platform.iap;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * Sees every commerce response (and each HTTP failure as a response with its status code) before
 * the caller does; registered with IapRequests.addErrorHandler.
 */
public interface IapHttpErrorHandler {
    void handleResponse(BaseResponse response);
}
