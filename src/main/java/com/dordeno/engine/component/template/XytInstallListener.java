package com.dordeno.engine.component.template;

/**
 * Told when XytManager.installAsset has registered the templates, or why it could not.
 */
public interface XytInstallListener {
    void onSuccess();

    void onFailed(int code, String errMsg);
}
