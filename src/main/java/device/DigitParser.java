/*
 * Parses an unsigned decimal string to int, returning 0 for null, empty or any string with a
 * non-digit character such as "-5" or "1.0".
 */
package device;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DigitParser {

    @NotNull
    public static final DigitParser INSTANCE = new DigitParser();

    public int parseDigitsOrZero(@Nullable String digits) {
        if (digits == null || digits.length() == 0)
            return 0;

        if (TextUtils.isDigitsOnly(digits))
            return Integer.parseInt(digits);

        return 0;
    }
}
