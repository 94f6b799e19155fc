// Stand-in for the app's Alibaba Cloud OSS uploader (its SDK is served by no reachable registry): uploads
// through CloudUploadStandIn to the token's upload host.
package aliupload;

import com.dordeno.mobile.component.oss.txcos.CloudUploadStandIn;

public class AliOssUploader extends CloudUploadStandIn {
    public AliOssUploader(String taskId) {
        super(taskId);
    }
}
