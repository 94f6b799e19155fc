package app.locale2;

import java.util.Locale;

public class LocaleUtils {

    public static String getDefaultLanguageCountry() {
        return toLanguageCountry(null);
    }

    /**
     * A null locale falls back to the default one. Only language and country are kept, so
     * "ja_JP_JP" becomes "ja_JP" and "en_US" stays as it is.
     */
    public static String toLanguageCountry(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.toString();
        String[] ar = language.split("_");
        if (ar.length > 2) {
            return ar[0] + "_" + ar[1];
        }
        return language;
    }
}
