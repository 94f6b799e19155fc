package com.dordeno.mobile.component.push;

/**
 * Installed by PushFacade.registerTokenListener to resend the pending token report.
 */
interface ReReportTokenListener {
    /**
     * 获取到token后，再次申请上报token
     * @param pushType 推送平台类型
     */
    void onReReport(int pushType);
}
