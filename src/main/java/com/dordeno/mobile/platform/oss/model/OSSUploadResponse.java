package com.dordeno.mobile.platform.oss.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * An upload token: which cloud, the credentials, where to upload (host and file path) and the
 * URL the file will be read from. expirySeconds is the expiry time in milliseconds.
 */
@Keep
public class OSSUploadResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public String ossType;
        public long expirySeconds;
        public String accessKey;
        public String accessSecret;
        public String securityToken;
        public String uploadHost;
        public String filePath;
        public String region;
        public String bucket;
        public String accessUrl;
    }
}
