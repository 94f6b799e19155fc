/*
 * Maps short language codes to Locale objects and applies a locale to a context's resources,
 * alongside helpers that read the JVM default locale. getLocale picks the Locale a caller then
 * passes to setLocale; isChineseLocale and getLocaleString read Locale.getDefault, which setLocale
 * does not change.
 */
package com.dordeno.mobile.component.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 语言工具类
 */
public class LocaleUtils {

    public static Locale getLocale(String language) {
        Locale locale;
        // Switching on a null language throws NullPointerException; codes must match exactly, so
        // "EN" or a plain "zh" fall to the default branch.
        switch (language) {
            case "en":
                locale = Locale.US;
                break;
            case "it":
                locale = Locale.ITALY;
                break;
            case "fr":
                locale = Locale.FRANCE;
                break;
            case "de":
                locale = Locale.GERMANY;
                break;
            case "vi":
                // Codes without a built-in constant get a country paired explicitly: "vi" becomes
                // vi_VN, and "pt" below becomes pt_BR.
                locale = new Locale(language, "VN");
                break;
            case "pt":
                locale = new Locale(language, "BR");
                break;
            case "es":
                locale = new Locale(language, "ES");
                break;
            case "fa":
                locale = new Locale(language, "IR");
                break;
            case "hi":
                locale = new Locale(language, "IN");
                break;
            case "ar":
                locale = new Locale(language, "SA");
                break;
            case "tr":
                locale = new Locale(language, "TR");
                break;
            case "ru":
                locale = new Locale(language, "RU");
                break;
            case "ja":
                locale = Locale.JAPAN;
                break;
            case "ko":
                locale = Locale.KOREA;
                break;
            case "id":
                locale = new Locale(language, "ID");
                break;
            case "th":
                locale = new Locale(language, "TH");
                break;
            case "ms":
                locale = new Locale(language, "MY");
                break;
            // The Chinese entries use the script-style keys "zh-Hans" and "zh-Hant", mapped to
            // zh_CN and zh_TW.
            case "zh-Hans":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-Hant":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                // Unknown codes fall back to the device's current default locale.
                locale = Locale.getDefault();
                break;
        }
        return locale;
    }

    public static boolean isChineseLocale() {
        String localeString = Locale.getDefault().toString();
        if (TextUtils.isEmpty(localeString)) {
            return false;
        } else {
            // Only locales whose text starts with zh_CN count; zh_TW, zh_HK and a bare zh return
            // false.
            return localeString.startsWith("zh_CN");
        }
    }

    public static void setLocale(Context context, Locale locale) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        int sdkInt = Build.VERSION.SDK_INT;
        // The locale is set on the resources' configuration and then applied with
        // updateConfiguration, so strings loaded later through this context's resources use it.
        configuration.setLocale(locale);

        if (sdkInt >= Build.VERSION_CODES.N) {
            context.getApplicationContext().createConfigurationContext(configuration);
        }
        //noinspection deprecation
        resources.updateConfiguration(configuration, dm);
    }


    public static String getLocaleString() {
        // The text has the form language_COUNTRY with optional extras, for example en_US.
        return Locale.getDefault().toString();
    }
}
