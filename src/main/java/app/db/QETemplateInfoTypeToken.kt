/*
 * Captures QETemplateInfo as a Gson type for the converter's deserialization.
 */
package app.db

import com.google.gson.reflect.TypeToken
import com.valmenix.zoo.base.template.db.QETemplateInfo

class QETemplateInfoTypeToken : TypeToken<QETemplateInfo>()
