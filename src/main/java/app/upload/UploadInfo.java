/*
 * Plain record tying a unique key to an upload id, along with local and cloud paths and a numeric
 * id.
 */
package app.upload;

public class UploadInfo {

    /**
     * Leaves every field at its default, null or 0, for the caller to fill.
     */
    public UploadInfo() {
    }

    public UploadInfo(String uniqueKey, String uploadId) {
        this.uniqueKey = uniqueKey;
        this.uploadId = uploadId;
    }

    public long id;
    public String uniqueKey;
    public String localPath;
    public String uploadId;
    public String cloudPath;

}
