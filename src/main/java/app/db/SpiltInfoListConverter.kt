package app.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.valmenix.zoo.base.template.db.SpiltInfo

class SpiltInfoListConverter {

    @TypeConverter
    fun toJson(list: List<SpiltInfo>?): String {
        // A null list and an empty list both store "". fromJson reads "" as null, so an empty
        // list comes back as null.
        if (list.isNullOrEmpty()) {
            return ""
        }
        val gson = Gson()
        return gson.toJson(list)
    }

    @TypeConverter
    fun fromJson(json: String?): List<SpiltInfo>? {
        if (json.isNullOrEmpty()) {
            return null // 空 JSON 字符串转换为 null 而不是空列表
        }
        return try {
            // The token keeps the element type, so Gson builds SpiltInfo objects.
            val listType = SpiltInfoListTypeToken().type
            Gson().fromJson<List<SpiltInfo>>(json, listType)
        } catch (e: Exception) {
            null
        }
    }
}
