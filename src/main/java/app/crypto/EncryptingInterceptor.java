/*
 * OkHttp interceptor that replaces the body of POST requests tagged x-req-format: encoding with
 * its encrypted form from AesGcmManager. If settings are missing, the body is null, or reading or
 * encrypting throws, it sends the original body with the tag header removed, reporting the
 * missing-settings and exception cases. All other requests pass through untouched.
 */
package app.crypto;

import com.dordeno.mobile.platform.httpcore.HttpCoreUB;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import common.HttpCoreLog;

public class EncryptingInterceptor implements Interceptor {

    /**
     * Rebuilds the chain's original request with the same method and body, dropping only
     * x-req-format so the body is no longer marked as encrypted.
     */
    public Request buildUnencryptedRequest(Chain chain) {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().method(request.method(), request.body());
        builder.removeHeader(AesGcmManager.REQ_FORMAT_HEADER);
        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Both conditions are required; a GET with the header, or a POST without it, goes through
        // unchanged.
        boolean needAesEncrypt = "POST".equals(request.method())
                && AesGcmManager.ENCODING_KEY.equals(request.header(AesGcmManager.REQ_FORMAT_HEADER));
        if (needAesEncrypt) {

            AesGcmManager aesGcmManager = AesGcmManager.getInstance(DordeNoHttpCore.getHttpContext());
            if(aesGcmManager.isConfigMissing()){
                HttpCoreUB.DEV_AES_API_Error(request.url(), "aesModel_Error", null);
                return chain.proceed(buildUnencryptedRequest(chain));
            }

            RequestBody body = request.body();
            if (body != null) {

                Request newRequest;
                try {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    // The whole body is copied into memory and read as UTF-8 text before
                    // encryption.
                    String oldBodyStr = buffer.readUtf8();
                    buffer.close();
                    HttpCoreLog.logDebug("EncryptInterceptor", "oldBodyStr length = " + oldBodyStr.length());

                    AesGcmManager mng = AesGcmManager.getInstance(DordeNoHttpCore.getHttpContext());
                    String newBodyStr = mng.encrypt(oldBodyStr);
                    HttpCoreLog.logDebug("EncryptInterceptor", "newBodyStr = " + newBodyStr);

                    // Content type is set to JSON and Content-Length is recomputed, because the
                    // Base64 ciphertext is longer than the original body.
                    RequestBody newBody = RequestBody.create(MediaType.parse("application/json"), newBodyStr);
                    newRequest = request.newBuilder()
                            .header("Content-Length", String.valueOf(newBody.contentLength()))
                            .method(request.method(), newBody)
                            .build();
                }catch (Exception e){
                    // Any failure while reading or encrypting falls back to the unencrypted
                    // request instead of failing the call.
                    e.printStackTrace();
                    HttpCoreUB.DEV_AES_API_Error(request.url(),"encrypt", e);
                    return chain.proceed(buildUnencryptedRequest(chain));
                }
                return chain.proceed(newRequest);
            } else {
                return chain.proceed(buildUnencryptedRequest(chain));
            }
        } else {
            return chain.proceed(request);
        }
    }
}
