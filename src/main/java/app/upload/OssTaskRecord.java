/*
 * Snapshots an upload entity and its token into flat public fields that can be stored, and writes
 * them back later. fromOssTask builds a new record, updateFromOssTask refreshes an existing one,
 * and fillOssTask copies the fields onto an entity with a newly built token. Fields are paired
 * with entity properties by position, not by name; for example, fileSize holds configId and paused
 * holds isCompressed.
 */
package app.upload;

import android.text.TextUtils;

import com.dordeno.mobile.component.oss.UploadFileEntity;

import app.fileutil.FileUtils;

public class OssTaskRecord {
    /**
     * taskId is set by neither factory nor update method here, so it stays 0 until the caller
     * assigns it.
     */
    public long taskId;

    public String uniqueKey;
    public long createTime;
    public String sourcePath;
    public String encodedPath;

    public long fileSize;
    public boolean paused;
    public boolean finished;
    public boolean failed;

    public static OssTaskRecord fromOssTask(String uniqueKey, UploadFileEntity ossTask) {
        // TextUtils.isEmpty rejects both null and empty keys, and a missing token is rejected too
        // because every later token read would dereference it.
        if (null == ossTask || null == ossTask.ossUploadToken || TextUtils.isEmpty(uniqueKey)) {
            return null;
        }
        OssTaskRecord info = new OssTaskRecord();
        info.uniqueKey = uniqueKey;
        info.sourcePath = ossTask.localFilePath;
        // encodedPath is always derived from sourcePath, so the two must change together.
        info.encodedPath = FileUtils.getCacheKey(info.sourcePath);
        info.fileSize = ossTask.configId;
        info.paused = ossTask.isCompressed;
        info.finished = ossTask.isResumable;
        info.failed = ossTask.isPublicRead;
        info.bucket = ossTask.fileName;
        info.region = ossTask.ossUploadToken.ossType;
        info.partSize = ossTask.ossUploadToken.expirySeconds;
        info.endpoint = ossTask.ossUploadToken.accessKey;
        info.accessKey = ossTask.ossUploadToken.accessSecret;
        info.securityToken = ossTask.ossUploadToken.securityToken;
        info.expiration = ossTask.ossUploadToken.uploadHost;
        info.callbackUrl = ossTask.ossUploadToken.filePath;
        info.objectKey = ossTask.ossUploadToken.region;
        info.contentType = ossTask.ossUploadToken.bucket;
        info.errorMessage = ossTask.ossUploadToken.accessUrl;
        info.deleted = ossTask.ossUploadToken.isUseHttps;
        // createTime is stamped with the current clock here and again on each update, so it
        // records the latest sync rather than the first one.
        info.createTime = System.currentTimeMillis();
        return info;
    }

    /**
     * localFilePath is not written back, so the entity keeps its own path.
     */
    public void fillOssTask(UploadFileEntity ossTask) {
        if (null == ossTask) {
            return;
        }
        ossTask.configId = fileSize;
        ossTask.isCompressed = paused;
        ossTask.isResumable = finished;
        ossTask.isPublicRead = failed;
        ossTask.fileName = bucket;
        // The constructor gets the fields in the same order they were read from the token, ossType
        // through accessUrl.
        UploadFileEntity.OssUploadToken token = new UploadFileEntity.OssUploadToken(
                region,
                partSize,
                endpoint,
                accessKey,
                securityToken,
                expiration,
                callbackUrl,
                objectKey,
                contentType,
                errorMessage);
        // isUseHttps is not a constructor argument, so it is set on the new token afterward.
        token.isUseHttps = deleted;
        ossTask.ossUploadToken = token;
    }

    /**
     * Unlike fromOssTask there are no null checks: ossTask and its token must both be non-null,
     * and uniqueKey and taskId are left as they are.
     */
    public void updateFromOssTask(UploadFileEntity ossTask) {
        sourcePath = ossTask.localFilePath;
        encodedPath = FileUtils.getCacheKey(sourcePath);
        fileSize = ossTask.configId;
        paused = ossTask.isCompressed;
        finished = ossTask.isResumable;
        failed = ossTask.isPublicRead;
        bucket = ossTask.fileName;
        region = ossTask.ossUploadToken.ossType;
        partSize = ossTask.ossUploadToken.expirySeconds;
        endpoint = ossTask.ossUploadToken.accessKey;
        accessKey = ossTask.ossUploadToken.accessSecret;
        securityToken = ossTask.ossUploadToken.securityToken;
        expiration = ossTask.ossUploadToken.uploadHost;
        callbackUrl = ossTask.ossUploadToken.filePath;
        objectKey = ossTask.ossUploadToken.region;
        contentType = ossTask.ossUploadToken.bucket;
        errorMessage = ossTask.ossUploadToken.accessUrl;
        deleted = ossTask.ossUploadToken.isUseHttps;
        createTime = System.currentTimeMillis();
    }



    public String bucket;
    public String  region ;
    public long partSize;

    public String accessKey;
    public String endpoint;
    public String securityToken;
    public String expiration;
    public String objectKey;
    public String contentType;
    public String callbackUrl;
    public String errorMessage;
    public boolean deleted;
}
