/*
 * Hashes a string with MD5 and renders bytes as uppercase hex, optionally joined by a separator;
 * md5 returns null on any failure.
 */
package device;

import java.security.MessageDigest;

public class Md5Util {
    public static final char[] HEX_DIGITS = new char[]{'0', '1',
            '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F'};

    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text follows
            // that charset.
            byte[] bytes = string.getBytes();
            digest.update(bytes, 0, bytes.length);
            return bytesToHex(digest.digest(), null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String bytesToHex(byte[] data, String connector) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        int i;
        for (i = 0; i < data.length - 1; i++) {
            // The high nibble is shifted down to index HEX_DIGITS: byte 0xAB gives 10 then 11,
            // written "AB"; with connector ":" the bytes {0x0A, 0xFF} become "0A:FF".
            sb.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[data[i] & 0xf]);
            if (connector != null) {
                sb.append(connector);
            }
        }
        // the last byte gets no connector after it
        sb.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
        sb.append(HEX_DIGITS[data[i] & 0xf]);
        return sb.toString();
    }
}
