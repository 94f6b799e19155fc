/*
 * Turns digest bytes into uppercase hexadecimal text, optionally separated, and offers an MD5
 * helper built on it.
 */
package com.dordeno.mobile.component.utils;

import java.security.MessageDigest;

public class DigestUtils {
    /**
     * 16进制数字
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 获取md5
     */
    public static String md5(String string) {
        String digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null input yields null, otherwise the
            // result is 32 hex characters.
            byte[] bytes = md5.digest(string.getBytes());
            digest = bytesToHex(bytes, null);
        } catch (Exception ignore) {
        }

        return digest;
    }

    /**
     * byte[]转16进制string
     */
    public static String bytesToHex(byte[] hashBytes, String separator) {
        int len = hashBytes.length;

        int i = 0;
        StringBuilder sb = new StringBuilder(len * 2);
        while (i < len - 1) {
            // Masking before the shift stops sign extension: byte 0xAB (-85) gives 0xA0 >>> 4 =
            // 10, 'A', then 0x0B, 'B'.
            sb.append(HEX_DIGITS[(0xF0 & hashBytes[i]) >>> 4]);
            sb.append(HEX_DIGITS[0x0F & hashBytes[i]]);
            if (separator != null) {
                sb.append(separator);
            }
            i++;
        }

        // The last byte is written outside the loop so no separator trails; at least one byte is
        // required.
        return sb.append(HEX_DIGITS[(0xF0 & hashBytes[i]) >>> 4]).append(HEX_DIGITS[0x0F & hashBytes[i]]).toString();
    }
}
