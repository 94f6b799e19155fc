/*
 * Turns strings into long, double, float and int values without throwing. Each *Or method returns
 * its caller-supplied default when the text is null, empty or rejected by the JDK parser. Each
 * plain method delegates to its *Or partner with a default of zero.
 */
package app.media3;

import android.text.TextUtils;

public class ParseUtil {

    public static long decodeLong(String hex) {
        return decodeLongOr(hex, 0);
    }

    /**
     * Long.decode accepts signed decimal, 0x/0X/# hexadecimal and leading-zero octal, so "0x1F"
     * yields 31, "010" yields 8 and "255" stays decimal 255; text beyond the long range throws and
     * falls back to the default.
     */
    public static long decodeLongOr(String hex, long defaultValue) {
        if (TextUtils.isEmpty(hex)) {
            return defaultValue;
        }
        try {
            return Long.decode(hex);
        } catch(NumberFormatException ignore) {
            return defaultValue;
        }
    }

    public static double parseDouble(String str) {
        return parseDoubleOr(str, 0d);
    }

    public static double parseDoubleOr(String str, double defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            // Double.parseDouble trims surrounding whitespace and also accepts forms such as
            // "NaN", "Infinity" and "1e3", so these return parsed values rather than the default.
            return Double.parseDouble(str);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static float parseFloat(String str) {
        return parseFloatOr(str, 0f);
    }

    public static float parseFloatOr(String str, float defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static int parseInt(String str) {
        return parseIntOr(str, 0);
    }

    public static int parseIntOr(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            // Out-of-range text such as "3000000000" throws NumberFormatException and yields the
            // default rather than a wrapped value.
            return Integer.parseInt(str);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static long parseLong(String str) {
        return parseLongOr(str, 0);
    }

    public static long parseLongOr(String str, long defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }
}
