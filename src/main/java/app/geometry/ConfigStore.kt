/*
 * Keeps process-wide settings in a synchronized map, where values of any type are stored and read
 * back either raw or as text.
 */
package app.geometry

import java.util.Collections

object ConfigStore {

    const val languageCodeKey = "LanguageCode"

    private val configMap: MutableMap<String, Any> =
        Collections.synchronizedMap(mutableMapOf<String, Any>())

    fun setValue(strKey: String, strValue: Any) {
        configMap[strKey] = strValue
    }

    fun getValue(strKey: String): Any? {
        return configMap[strKey]
    }

    @JvmStatic
    fun getConfigValue(strKey: String): String? {
        // Absent keys give null, and a stored Int 5 reads as "5".
        return getValue(strKey)?.toString()
    }
}
