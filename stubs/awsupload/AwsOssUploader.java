// Stand-in for the app's AWS S3 uploader (its SDK is served by no reachable registry): uploads
// through CloudUploadStandIn to the token's upload host.
package awsupload;

import com.dordeno.mobile.component.oss.txcos.CloudUploadStandIn;

public class AwsOssUploader extends CloudUploadStandIn {
    public AwsOssUploader(String taskId) {
        super(taskId);
    }
}
