/*
 * Serializable holder of export settings: source tag, project id, resolution mode, frame rate,
 * video size, template fields, face flag and quick-export flag.
 */
package com.valmenix.zoo.gifedit.export

import com.dordeno.mobile.engine.entity.VeMSize
import java.io.Serializable

class ExportIntentModel : Serializable {
    var from: String = "EXPORT_FROM_EDIT" //导出来源
    var projectId = -1L
    var resolutionMode: Int = 1
    var fps = 30
    var videoSize = VeMSize()

    //模板ID、工程地址、封面地址、是否人脸模版
    var templateId: String? = null
    var projectUrl: String? = null
    var coverUrl: String? = null
    var hasFace = false

    //是否为快捷导出
    var isQuick = false
}
