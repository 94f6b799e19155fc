// Stand-in for the app's Tencent Cloud COS uploader (its SDK is served by no reachable registry): uploads
// through CloudUploadStandIn to the token's upload host.
package com.dordeno.mobile.component.oss.txcos;

public class TXCosFileUpload extends CloudUploadStandIn {
    public TXCosFileUpload(String taskId) {
        super(taskId);
    }
}
