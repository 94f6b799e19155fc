/*
 * Stores maps as JSON strings in one private SharedPreferences file and reads them back with Gson.
 * The put methods serialize the map and write it through the shared editor, and the get methods
 * parse the stored string. A missing key reads back as an empty LinkedHashMap rather than null.
 */
package app.kv

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PrefsStore(context: Context) {

    @JvmField
    val preferences: SharedPreferences =
        context.getSharedPreferences("MySharedPrefs", Context.MODE_PRIVATE)
    /**
     * One editor serves every put, and each put ends with apply, which updates memory at once and
     * writes to disk in the background.
     */
    @JvmField
    val editor: SharedPreferences.Editor = preferences.edit()
    val gson = Gson()
    /**
     * Any parse exception is swallowed and yields an empty map; stored "null" makes fromJson
     * return null, so the elvis also gives an empty map.
     */
    fun getStringMap(key: String): Map<String, String> {
        try {
            val string = preferences.getString(key, null)
            val typeToken = StringMapTypeToken().type
            return string?.let { gson.fromJson<Map<String, String>>(string,typeToken) } ?: LinkedHashMap<String, String>()
        }catch (e:Exception){
        }
        return LinkedHashMap<String, String>()
    }

    /**
     * No catch here, so malformed JSON throws. Gson reads untyped numbers as Double, so a stored 3
     * comes back as 3.0.
     */
    fun getObjectMap(key: String): Map<String, Any> {
        val string = preferences.getString(key, null)
        val typeToken = ObjectMapTypeToken().type
        return string?.let { gson.fromJson<Map<String, Any>>(string,typeToken) } ?: LinkedHashMap<String, Any>()
    }

    /**
     * Reads from the preferences passed in, not from the field. The anonymous TypeToken keeps the
     * reified T, so generic types parse fully; an absent key returns null.
     */
    inline fun <reified T : Any> readValue(preferences: SharedPreferences, key: String): T? {
        val string = preferences.getString(key, null)
        val typeToken = object : TypeToken<T>() {}.type
        return string?.let { gson.fromJson<T>(string,typeToken) }
    }


    fun putStringMap(key: String,map: Map<String, String>){
        val json = gson.toJson(map)
        editor.putString(key, json)
        editor.apply()
    }

    fun putObjectMap(key: String,map: Map<String, Any>){
        val json = gson.toJson(map)
        editor.putString(key, json)
        editor.apply()
    }


    /**
     * The named subclasses keep the generic map types, which erasure would otherwise drop when
     * Gson parses the JSON.
     */
    private class StringMapTypeToken : TypeToken<Map<String, String>>()
    private class ObjectMapTypeToken : TypeToken<Map<String, Any>>()
}
