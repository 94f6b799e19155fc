/*
 * Plain record of one upload task, with bean getters and setters over public fields and a readable
 * toString. Status codes are declared here as constants, but no field in this class stores a
 * status.
 */
package app.upload;

public class UploadTaskHistory {
    /**
     * The codes are not contiguous, since 1 to 3 have no constant, so compare against the named
     * constants rather than assuming a range.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_UPLOADING = 4;
    public static final int STATUS_SUCCESS = 5;
    public static final int STATUS_FAILED = 6;
    public int id;
    /**
     * uniqueKey starts as an empty string, so getters and toString see non-null text unless a
     * setter passes null.
     */
    public String uniqueKey = "";
    public int uploadId;
    public long createTime;
    public int cloudType;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getUploadId() {
        return this.uploadId;
    }

    public void setUploadId(int uploadId) {
        this.uploadId = uploadId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCloudType() {
        return this.cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    @Override
    public String toString() {
        // Some labels use snake_case, for example unique_key and cloud_type, while createTime is
        // camelCase, so anything that parses this text must match both styles.
        return "UploadTaskHistory{id=" + this.id + ", unique_key='" + this.uniqueKey + "', upload_id=" + this.uploadId + ", createTime=" + this.createTime + ", cloud_type=" + this.cloudType + "}";
    }
}
