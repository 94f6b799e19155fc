/*
 * Callback told the server type string and the related upload entity.
 */
package com.dordeno.mobile.component.oss.listener;

import com.dordeno.mobile.component.oss.UploadFileEntity;

public interface TokenRefreshListener {
    void onTokenRefreshed(String ossServerType, UploadFileEntity extra);
}
