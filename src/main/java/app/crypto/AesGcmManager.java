/*
 * Loads cipher settings once from secure preferences and uses them to encrypt and decrypt strings
 * with a fixed key and IV under GCM parameters, exchanging ciphertext as single-line Base64.
 * getInstance builds one shared instance lazily. Both one-argument methods return their input
 * unchanged when any setting is missing. If the default provider rejects the parameters, each
 * operation retries with a provider looked up for the transformation.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import common.HttpCoreLog;
import secure.SecurePrefsReader;
import secure.SecureStringDecoder;

public class AesGcmManager {

    public static final String CHARSET = "UTF-8";
    /**
     * Header value that marks a POST body for encryption; EncryptingInterceptor compares
     * x-req-format against it.
     */
    public static final String ENCODING_KEY = "encoding";
    public static final String ENCODING_HEADER_VALUE = "x-req-format: encoding";

    /**
     * Header告诉后方识别的算法，加密内容的提交
     */
    public static final String REQ_FORMAT_HEADER = "x-req-format";

    /**
     * Header告诉后方识别的算法，加密内容的返回
     */
    public static final String RESP_FORMAT_HEADER = "x-resp-format";

    /**
     * Null if reading or decoding fails before it is assigned; a JSON error after assignment
     * leaves later fields null, which isConfigMissing also reports as missing.
     */
    public AesConfig config;

    /**
     * Reads the stored value, decodes it with SecureStringDecoder and maps JSON keys a, iv, pwd
     * and tf to the four fields; exceptions are printed and swallowed, so bad stored data does not
     * fail construction.
     */
    public AesGcmManager(Context context){
        try{
            String configJson = SecurePrefsReader.read(context, "qv_hp_ct");
            String configOriginStr = SecureStringDecoder.decode(configJson);
            JSONObject object = new JSONObject(configOriginStr);
            config = new AesConfig();
            config.algorithm = object.getString("a");
            config.iv = object.getString("iv");
            config.password = object.getString("pwd");
            config.transformation = object.getString("tf");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static volatile AesGcmManager instance;

    /**
     * Double-checked locking on the volatile field creates a single instance; only the first
     * call's context is used, and later calls ignore theirs.
     */
    public static AesGcmManager getInstance(Context context){
        if(instance == null){
            synchronized (AesGcmManager.class){
                if(instance == null){
                    instance = new AesGcmManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isConfigMissing(){
        if(config == null
                || TextUtils.isEmpty(config.algorithm)
                || TextUtils.isEmpty(config.password)
                || TextUtils.isEmpty(config.iv)
                || TextUtils.isEmpty(config.transformation)
        ){
            return true;
        }
        return false;
    }

    public String decrypt(String content) throws Exception {
        if(isConfigMissing() || TextUtils.isEmpty(content)){
            return content;
        }
        // Key and IV are the configured strings' bytes in the platform default charset, so the
        // password's byte length sets the key size.
        return decrypt(content, config.password.getBytes(), config.iv.getBytes());
    }

    public final String decrypt(String content, byte[] password, byte[] iv)
            throws Exception {
        SecretKeySpec key = new SecretKeySpec(password, config.algorithm);
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        Cipher cipher = null;
        try{
            cipher = Cipher.getInstance(config.transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
        }catch (InvalidAlgorithmParameterException e){
            Provider provider = ClipEffectUtils.Companion.findProvider(config.transformation);
            HttpCoreLog.logDebug("AesGcmMgr","decrypt2 find provider = "+provider.getName());
            cipher = Cipher.getInstance(config.transformation, provider);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
        }
        // Content is Base64-decoded first; with a 128-bit GCM tag, doFinal throws if the data or
        // tag was altered.
        byte[] result = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
        return new String(result, CHARSET);
    }

    public String encrypt(String content) throws Exception {
        if(isConfigMissing() || TextUtils.isEmpty(content)){
            return content;
        }
        return encrypt(content, config.password.getBytes(), config.iv.getBytes());
    }

    public final String encrypt(String content, byte[] password, byte[] iv) throws Exception {
        SecretKeySpec key = new SecretKeySpec(password, config.algorithm);
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        Cipher cipher = null;
        try{
            cipher = Cipher.getInstance(config.transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        }catch (InvalidAlgorithmParameterException e){
            Provider provider = ClipEffectUtils.Companion.findProvider(config.transformation);
            HttpCoreLog.logDebug("AesGcmMgr","encrypt find provider = "+provider.getName());
            cipher = Cipher.getInstance(config.transformation, provider);
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        }
        // Plaintext is encoded as UTF-8, matching the UTF-8 decoding in decrypt, so a round trip
        // restores the same string.
        byte[] result = cipher.doFinal(content.getBytes(CHARSET));
        String base64Result = new String(Base64.encode(result, Base64.DEFAULT), CHARSET);
        // Base64.DEFAULT wraps its output with line breaks; removing every CR and LF yields one
        // unbroken line for the request body.
        base64Result = base64Result.replaceAll("\r\n", "");
        base64Result = base64Result.replaceAll("\r", "");
        base64Result = base64Result.replaceAll("\n", "");
        return base64Result;
    }
}
