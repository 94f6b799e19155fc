/*
 * Encrypts and decrypts strings with a single AES key, made from the HTTP core's app key on the
 * first getInstance call. encrypt puts a fresh random IV in front of each cipher text, and decrypt
 * splits that IV back off.
 */
package crypto;

import android.content.Context;
import android.util.Base64;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device center's payloads: AES/CBC/PKCS5Padding with a key made from the app key
 * (the first 16 bytes of its SHA-256), a random IV before the cipher text, all in Base64.
 */
public class CryptoManager {

    private static volatile CryptoManager instance;
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private CryptoManager(String appKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
            byte[] k = new byte[16];
            System.arraycopy(digest, 0, k, 0, 16);
            key = new SecretKeySpec(k, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static CryptoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CryptoManager.class) {
                if (instance == null) {
                    // The key depends on the app key the HTTP config holds at this first call.
                    // Later calls reuse the same instance and key.
                    instance = new CryptoManager(DordeNoHttpCore.getHttpConfig().getAppKey());
                }
            }
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on each call means equal plain texts encrypt to different strings.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte plain text pads to one 16-byte block, so out holds 32 bytes and Base64
        // gives 44 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws Exception {
        byte[] all = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV. Input shorter than 16 bytes makes these cipher
        // calls throw.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
