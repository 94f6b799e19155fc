/*
 * Computes MD5 digests of strings and renders bytes as uppercase hex.
 */
package common;

import java.security.MessageDigest;

public class Md5Util {
    // 用来将字节转换成 16 进制表示的字符
    public static final char HEX_DIGITS[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    /**
     * Hashes str's bytes in the platform default charset into 32 uppercase hex characters; any
     * exception, such as a null str, gives null.
     */
    public static String md5(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = str.getBytes();
            messageDigest.update(buffer, 0, buffer.length);
            byte[] digest = messageDigest.digest();
            return toHex(digest, null);
        } catch (Exception e) {}
        return null;
    }

    public static String toHex(byte[] bytes, String split) {
        StringBuilder resultSb = new StringBuilder(bytes.length << 1);
        int digit;
        int i = 0;
        // The last byte is done after the loop so split falls only between bytes, e.g. {0x0A,
        // 0xFF} with ":" gives "0A:FF"; an empty array throws at bytes[0].
        for (; i < bytes.length - 1; i++) {
            // Masking the int-promoted byte keeps the index within 0 to 15: -1 gives 0xF0 >>> 4 =
            // 15.
            digit = (bytes[i] & 0xF0) >>> 4;
            resultSb.append(HEX_DIGITS[digit]);
            digit = (bytes[i] & 0x0F);
            resultSb.append(HEX_DIGITS[digit]);
            if (split != null) {
                resultSb.append(split);
            }
        }

        digit = (bytes[i] & 0xF0) >>> 4;
        resultSb.append(HEX_DIGITS[digit]);
        digit = (bytes[i] & 0x0F);
        resultSb.append(HEX_DIGITS[digit]);
        return resultSb.toString();
    }
}
