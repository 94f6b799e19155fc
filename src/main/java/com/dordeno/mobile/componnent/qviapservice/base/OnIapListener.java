/*
 * Callbacks that report a start, a result code with a VIP state and description, a detailed error
 * code and message, and a cancel.
 */
package com.dordeno.mobile.componnent.qviapservice.base;

public interface OnIapListener {
    void onStart();

    void onResult(int resultCode, boolean vipState, String desc);

    void onResultDetail(int resultCode, boolean vipState, String mErrorCode, String mErrorMsg);

    void onCancel();
}
