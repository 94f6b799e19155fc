/*
 * Room type converters that store a QETemplateInfo as Gson JSON text and read it back.
 */
package app.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.valmenix.zoo.base.template.db.QETemplateInfo

class QETemplateInfoConverter {
    @TypeConverter
    fun toJson(list: QETemplateInfo?): String {
        // null is stored as "", and fromJson reads "" back as null.
        if (list == null) {
            return ""
        }
        val gson = Gson()
        return gson.toJson(list)
    }

    @TypeConverter
    fun fromJson(json: String?): QETemplateInfo? {
        if (json.isNullOrEmpty()) {
            return null // 空 JSON 字符串转换为 null
        }
        return try {
            // The TypeToken subclass supplies QETemplateInfo's type to Gson.
            val listType = QETemplateInfoTypeToken().type
            Gson().fromJson<QETemplateInfo>(json, listType)
        } catch (e: Exception) {
            null
        }
    }
}
