package com.dordeno.mobile.platform.support;

/**
 * Told how the app config arrived: 1 = the cached config, 2 = the latest one from the server.
 */
public interface AppConfigCallback {
    void onResult(int code);
}
