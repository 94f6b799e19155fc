/*
 * Formats a Date with the inherited pattern and locale, and understands an optional "locN " prefix
 * at the start of the pattern. Without the prefix the whole pattern is used. With the prefix at
 * position 0, the rest of the pattern is formatted and passed through identity. A prefix found
 * anywhere else, a null pattern or a value that is not a Date gives null.
 */
package app.text;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleDateFormatter extends ValueFormatter {
    public String localePrefix = "locN ";

    public LocaleDateFormatter(String pattern, Locale locale) {
        super(pattern, locale);
    }

    @Override
    public String format(Object value) {
        if (this.pattern == null) {
            return null;
        } else {
            int prefixIndex = this.pattern.indexOf(this.localePrefix);
            if (-1 == prefixIndex) {
                return this.formatDate(this.pattern, this.locale, value instanceof Date ? (Date) value : null);
            } else {
                // For example, the pattern "locN yyyy-MM-dd" formats with "yyyy-MM-dd", while "x
                // locN y" returns null.
                return prefixIndex == 0 ? identity(this.formatDate(this.pattern.substring(this.localePrefix.length()), this.locale, value instanceof Date ? (Date) value : null), this.locale) : null;
            }
        }
    }

    public final String formatDate(String format, Locale locale, Date date) {
        // A new SimpleDateFormat is built on every call, using the default locale when locale is
        // null. An empty format or a null date returns null.
        return !TextUtils.isEmpty(format) && date != null ? (locale == null ? new SimpleDateFormat(format) : new SimpleDateFormat(format, locale)).format(date) : null;
    }

    public static String identity(String text, Locale locale) {
        return text;
    }
}
