// Stand-in for the cloud storage SDKs (Alibaba OSS, AWS S3, Tencent COS) under the app's three
// uploaders, which no reachable registry serves: the file is sent with one HTTP PUT to the
// token's upload host and file path (the backend stand-in), with progress as the body is written,
// and the upload ends with the token's access URL.
package com.dordeno.mobile.component.oss.txcos;

import com.dordeno.mobile.component.oss.UploadErrorCode;
import com.dordeno.mobile.component.oss.UploadWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public abstract class CloudUploadStandIn extends UploadWorker {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected CloudUploadStandIn(String taskId) {
        super(taskId);
    }

    @Override
    protected void upload() {
        final File file = new File(entity.localFilePath);
        String host = entity.ossUploadToken.uploadHost;
        String url = (host.endsWith("/") ? host : host + "/") + entity.ossUploadToken.filePath;
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = Math.max(1, file.length());
                long sent = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        sink.write(buffer, 0, n);
                        sent += n;
                        onProgress((int) (sent * 100 / total));
                    }
                }
            }
        };
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).put(body).build()).execute()) {
            if (response.isSuccessful()) {
                onSuccess(entity.ossUploadToken.accessUrl);
            } else {
                onFailure(UploadErrorCode.ERROR_CODE_7000, "http " + response.code());
            }
        } catch (IOException e) {
            onFailure(UploadErrorCode.ERROR_CODE_7000, String.valueOf(e.getMessage()));
        }
    }
}
