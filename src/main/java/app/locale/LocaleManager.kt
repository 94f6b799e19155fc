/*
 * Switches the app's resource locale and stores the choice in SubscribePreferences, limited to a
 * fixed set of languages with en-US as fallback. applyLocale updates the context's resources and,
 * when saving, writes language, country and the system-language flag. applySavedLocale reads
 * language and country back and reapplies them. On API 24 and above, locale reads take the first
 * entry of the configured LocaleList.
 */
package app.locale

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.os.Process
import app.settings.SubscribePreferences
import java.util.Locale
import kotlin.system.exitProcess

object LocaleManager {

    /**
     * Preference keys that applyLocale writes; applySavedLocale reads the language and country
     * ones.
     */
    const val SYSTEM_LANGUAGE_KEY = "system_language"

    const val LOCAL_LANGUAGE_KEY = "local_language"

    const val LOCAL_COUNTRY_KEY = "local_country"

    @SuppressLint("ObsoleteSdkInt")
    fun applyLocale(context: Context?, locale: Locale?, save: Boolean, systemLanguage: Boolean = false) {
        context?.let {
            val res = context.resources
            val dm = res.displayMetrics
            val conf = res.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(locale)
                // A null locale throws here on API 24 and above, while older APIs pass it straight
                // to setLocale.
                conf.setLocales(LocaleList(locale!!)) // API 24
                context.createConfigurationContext(conf)
            } else {
                conf.setLocale(locale)
            }
            res.updateConfiguration(conf, dm)
            if (save) {
                // Only these languages are stored as chosen. Any other, including null, is saved
                // as en-US. For example, Locale("it","IT") is stored as en/US even though res was
                // just switched to Italian.
                if (locale?.language == "zh" || locale?.language == "ko"
                    || locale?.language == "ja" || locale?.language == "jp"
                    || locale?.language == "ar" || locale?.language == "es"
                    || locale?.language == "fr" || locale?.language == "de"
                    || locale?.language == "pt") {
                    SubscribePreferences.setString(LOCAL_LANGUAGE_KEY, locale?.language)
                    SubscribePreferences.setString(LOCAL_COUNTRY_KEY, locale?.country)
                    SubscribePreferences.setBoolean(SYSTEM_LANGUAGE_KEY, systemLanguage)
                } else {
                    SubscribePreferences.setString(LOCAL_LANGUAGE_KEY, "en")
                    SubscribePreferences.setString(LOCAL_COUNTRY_KEY, "US")
                    SubscribePreferences.setBoolean(SYSTEM_LANGUAGE_KEY, systemLanguage)
                }
            }
        }
    }

    fun getCurrentLocale(context: Context): Locale? {
        val config = context.resources.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            config.locale
        }
    }

    /**
     * Reads Resources.getSystem(), so it reflects the device setting, not a locale applied to the
     * app's resources.
     */
    fun getSystemLocale(): Locale? {
        val config = Resources.getSystem().configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            config.locale
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun applySavedLocale(context: Context) {
        // Keeps the current locale unless both saved values are non-empty and differ from it. For
        // example, current fr-FR with saved de/DE gives de-DE.
        var locale = LocaleManager.getCurrentLocale(context)
        val savedLanguage = SubscribePreferences.getString(LOCAL_LANGUAGE_KEY, "")
        val savedCountry = SubscribePreferences.getString(LOCAL_COUNTRY_KEY, "")
        if (savedLanguage.isNotEmpty() && savedCountry.isNotEmpty()) {
            if (!matchesLocaleTag(locale, savedLanguage, savedCountry)) {
                locale = Locale(savedLanguage, savedCountry)
            }
        }
        // Same allow-list as applyLocale: any other language, or a null locale, becomes en-US.
        if (locale?.language != "zh" && locale?.language != "ko"
            && locale?.language != "ja" && locale?.language != "jp"
            && locale?.language != "ar" && locale?.language != "es"
            && locale?.language != "fr" && locale?.language != "de"
            && locale?.language != "pt") {
            // Apply default local
            locale = Locale("en", "US")
        }
        val config = context.resources.configuration
        config.setLocale(locale)
        // Sets the single locale only and writes no preferences.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * country is ignored: only the language must match, and null never matches.
     */
    fun matchesLanguage(local: Locale?, language: String, country: String): Boolean {
        if (local == null) {
            return false
        }
        return local.language == language
    }

    /**
     * Both parts must match exactly, so en-GB against en/US is false.
     */
    fun matchesLocaleTag(local: Locale?, language: String, country: String): Boolean {
        if (local == null) {
            return false
        }
        val localLanguage = local.language
        val localCountry = local.country
        return localLanguage == language && localCountry == country
    }

    /**
     * Starts the launcher activity in a cleared task, then kills this process. A missing launch
     * intent throws at !! and is caught, so nothing restarts.
     */
    fun restartApp(context: Context) {
        try {
            context.packageManager.getLaunchIntentForPackage(
                context.packageName
            )!!.apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            }.also { mainIntent ->
                context.startActivity(mainIntent)
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
