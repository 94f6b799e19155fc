package com.dordeno.mobile.component.utils.pop;

/**
 * Told when a pop animation of PopAnimations has finished.
 */
public interface PopCallback {
    void onFinish();
}
