/*
 * Language helpers: one returns the app language, the others turn a locale, or the default locale
 * for null, into a language and country string.
 */
package app.locale2;

import java.util.Locale;

import app.geometry.DownloadNameHelper;
import app.global.AppEnv;

public class LocaleUtils {

    /** The app's language as the backend takes it (DownloadNameHelper.getLanguage). */
    public static String getAppLanguage() {
        return DownloadNameHelper.getLanguage(AppEnv.INSTANCE.getRequiredApplication());
    }

    public static String getDefaultLanguageCountry() {
        return toLanguageCountry(null);
    }

    public static String toLanguageCountry(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Locale.toString gives language_COUNTRY_variant; only when a third part exists are the
        // first two kept. Example: en_US_POSIX gives en_US, while zh_CN and en pass through
        // unchanged.
        String language = locale.toString();
        String[] ar = language.split("_");
        if (ar.length > 2) {
            return ar[0] + "_" + ar[1];
        }
        return language;
    }
}
