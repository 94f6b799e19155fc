/*
 * Subclassing TypeToken keeps the List<SpiltInfo> generic type at runtime for Gson.
 */
package app.db

import com.google.gson.reflect.TypeToken
import com.valmenix.zoo.base.template.db.SpiltInfo

class SpiltInfoListTypeToken : TypeToken<List<SpiltInfo>>()
