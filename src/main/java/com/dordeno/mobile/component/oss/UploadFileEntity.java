/*
 * Holds one upload request: the local file, upload flags, scene type, listeners, and the
 * OssUploadToken whose ossType decides which uploader the dispatcher creates. Instances come
 * either from the Builder, whose build copies every builder field through the private constructor,
 * or from the copy constructor, which deep-copies the token. The dispatcher reads the entity and
 * may replace its token, and UploadTask later hands it to the UploadWorker. For that reason the
 * fields are public and mutable, and the token field is volatile.
 */
package com.dordeno.mobile.component.oss;

import app.fileutil.FileUtils;

import com.dordeno.mobile.component.oss.listener.FileUploadListener;
import com.dordeno.mobile.component.oss.listener.TokenRefreshListener;

public class UploadFileEntity {

    /**
     * Passed only to the token refresh in UploadTask; the first token request in the dispatcher
     * does not send it.
     */
    public long configId;
    public int uploadMode;
    /**
     * When true, UploadTask skips the token expiry check and the refresh entirely.
     */
    public boolean isCompressed;
    public boolean isResumable;
    public boolean isPublicRead;
    public String fileName;
    public String businessTag;

    public String localFilePath;
    /**
     * Null unless the Builder supplied a token or the dispatcher obtains one later; volatile so a
     * token written on one thread is seen by the thread running UploadTask.
     */
    public volatile OssUploadToken ossUploadToken;

    /**
     * The dispatcher rejects 0 with code 2014, so callers must set a nonzero value.
     */
    public int sceneType = 0;

    /**
     * Receives every failure the dispatcher reports; when it is null those failures are delivered
     * nowhere.
     */
    public FileUploadListener uploadListener;

    public TokenRefreshListener tokenRefreshListener;

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DONE = 1;
    /**
     * Compared case-sensitively with OssUploadToken.ossType to choose among the three uploader
     * types.
     */
    public static final String OSS_TYPE_ALI = "ali";
    public static final String OSS_TYPE_AWS = "aws";
    public static final String OSS_TYPE_COS = "cos";

    public String newFileDirectory = null;


    public static class OssUploadToken {
        public String ossType;
        /**
         * UploadTask compares this directly with System.currentTimeMillis() minus five minutes, so
         * it is read as an absolute time in milliseconds.
         */
        public long expirySeconds;
        public String accessKey;
        public String accessSecret;
        public String securityToken;
        public String uploadHost;
        public String filePath;

        public String region;
        public String bucket;
        public String accessUrl;

        /**
         * Neither constructor sets this, so every new token, copies included, starts with true.
         */
        public boolean isUseHttps = true;

        public OssUploadToken(String ossType, long expirySeconds, String accessKey, String accessSecret, String securityToken, String uploadHost, String filePath, String region, String bucket, String accessUrl) {
            this.ossType = ossType;
            this.expirySeconds = expirySeconds;
            this.accessKey = accessKey;
            this.accessSecret = accessSecret;
            this.securityToken = securityToken;
            this.uploadHost = uploadHost;
            this.filePath = filePath;
            this.region = region;
            this.bucket = bucket;
            this.accessUrl = accessUrl;
        }

        /**
         * A null source leaves every field null or zero. isUseHttps is not copied, so the copy
         * keeps its default of true.
         */
        public OssUploadToken(OssUploadToken other) {
            if (other == null) {
                return;
            }
            this.ossType = other.ossType;
            this.expirySeconds = other.expirySeconds;
            this.accessKey = other.accessKey;
            this.accessSecret = other.accessSecret;
            this.securityToken = other.securityToken;
            this.uploadHost = other.uploadHost;
            this.filePath = other.filePath;
            this.region = other.region;
            this.bucket = other.bucket;
            this.accessUrl = other.accessUrl;
        }

        @Override
        public String toString() {
            return "OSSUploadToken{" +
                    "ossType='" + ossType + '\'' +
                    ", expirySeconds=" + expirySeconds +
                    ", accessKey='" + accessKey + '\'' +
                    ", accessSecret='" + accessSecret + '\'' +
                    ", securityToken='" + securityToken + '\'' +
                    ", uploadHost='" + uploadHost + '\'' +
                    ", filePath='" + filePath + '\'' +
                    ", region='" + region + '\'' +
                    ", bucket='" + bucket + '\'' +
                    ", accessUrl='" + accessUrl + '\'' +
                    ", isUseHttps=" + isUseHttps +
                    '}';
        }
    }


    /**
     * Reachable only through Builder.build. No field is validated here; the dispatcher checks the
     * file, the scene type and the token later.
     */
    private UploadFileEntity(Builder builder) {
        localFilePath = builder.localFilePath;
        configId = builder.configId;
        isCompressed = builder.isCompressed;
        isResumable = builder.isResumable;
        isPublicRead = builder.isPublicRead;
        fileName = builder.fileName;
        ossUploadToken = builder.ossUploadToken;
        uploadListener = builder.uploadListener;
        tokenRefreshListener = builder.tokenRefreshListener;
        sceneType = builder.sceneType;
        uploadMode = builder.uploadMode;
        newFileDirectory = builder.newFileDirectory;
        businessTag = builder.businessTag;
    }

    /**
     * 检查本地文件是否可用
     */
    public int checkLocalFile() {
        // When FileUtils.isExistingFile returns false the result is 2001. An exception is printed
        // and then falls through to SUCCESS_CODE, so the check counts as passed.
        try {
            if (!FileUtils.isExistingFile(localFilePath)) {
                return UploadErrorCode.ERROR_CODE_2001;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UploadErrorCode.SUCCESS_CODE;
    }

    /**
     * Builder fields left unset keep Java defaults (0, false, null). sceneType therefore stays 0,
     * and the request is later rejected unless setSceneType is called.
     */
    public static final class Builder {
        private String localFilePath;
        private long configId;
        private boolean isCompressed;
        private boolean isResumable;
        private boolean isPublicRead;
        private String fileName;
        private OssUploadToken ossUploadToken;

        private FileUploadListener uploadListener;

        private TokenRefreshListener tokenRefreshListener;

        /**
         * 新建文件所在目录
         */
        private String newFileDirectory;

        private int sceneType;
        private int uploadMode;
        private String businessTag;

        public Builder() {
        }

        /**
         * Each call makes a new entity from the builder's current values. Several entities built
         * from one builder share the same OssUploadToken object if one was set.
         */
        public UploadFileEntity build() {
            return new UploadFileEntity(this);
        }

        public Builder setConfigId(long configId) {
            this.configId = configId;
            return this;
        }

        public Builder setFileName(String val) {
            fileName = val;
            return this;
        }

        public Builder setSceneType(int sceneType) {
            this.sceneType = sceneType;
            return this;
        }

        public Builder setUploadListener(FileUploadListener val) {
            uploadListener = val;
            return this;
        }

        public Builder setResumable(boolean val) {
            isResumable = val;
            return this;
        }

        public Builder setPublicRead(boolean val) {
            isPublicRead = val;
            return this;
        }

        public Builder setLocalFilePath(String val) {
            localFilePath = val;
            return this;
        }

        public Builder setNewFileDirectory(String newFileDirectory) {
            this.newFileDirectory = newFileDirectory;
            return this;
        }

        public Builder setOssUploadToken(OssUploadToken ossUploadToken) {
            this.ossUploadToken = ossUploadToken;
            return this;
        }

        public Builder setBusinessTag(String businessTag) {
            this.businessTag = businessTag;
            return this;
        }

        public Builder setTokenRefreshListener(TokenRefreshListener val) {
            tokenRefreshListener = val;
            return this;
        }

        public Builder setUploadMode(int val) {
            uploadMode = val;
            return this;
        }

        public Builder setCompressed(boolean val) {
            isCompressed = val;
            return this;
        }
    }

    /**
     * Copies the request fields but not uploadListener, tokenRefreshListener or businessTag, which
     * stay null. The token is deep-copied, so changing its fields on the copy leaves the original
     * untouched. A null source gives an entity with all defaults, including sceneType 0.
     */
    public UploadFileEntity(UploadFileEntity other) {
        if (other == null) {
            return;
        }

        this.localFilePath = other.localFilePath;
        this.configId = other.configId;
        this.isCompressed = other.isCompressed;
        this.isResumable = other.isResumable;
        this.isPublicRead = other.isPublicRead;
        this.fileName = other.fileName;

        if (other.ossUploadToken != null) {
            this.ossUploadToken = new OssUploadToken(other.ossUploadToken);
        }

        this.sceneType = other.sceneType;
        this.uploadMode = other.uploadMode;
        this.newFileDirectory = other.newFileDirectory;
    }

    @Override
    public String toString() {
        // Omits the listeners and flags, but includes the token's own toString output.
        return "UploadFileEntity{" +
                "localFilePath='" + localFilePath + '\'' +
                ", configId=" + configId +
                ", ossUploadToken=" + ossUploadToken +
                ", newFileDirectory=" + newFileDirectory +
                '}';
    }
}
