package app.text;

import java.util.Locale;

/**
 * Holds the pattern and locale that subclasses read when format turns a value into text.
 */
public abstract class ValueFormatter {
    public String pattern;
    public Locale locale;

    public ValueFormatter(String pattern, Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
    }

    public abstract String format(Object value);
}
