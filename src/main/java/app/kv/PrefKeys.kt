/*
 * Defines the string keys used to store and read individual settings and flags. Each key is a
 * compile-time constant in the companion object, so callers write PrefKeys.name without creating
 * an instance, and the compiler copies the string into each caller. Related keys are grouped by
 * purpose: model settings, first-use and tip flags, country selection, local face data,
 * subscription state and a usage counter. The string value, not the constant's name, is what
 * identifies an entry, so changing a value points callers at a different entry than before.
 */
package app.kv

class PrefKeys {

    companion object{
        /**
         * 模型设定的精度
         */
        const val modelAccuracy="MKV_KEY_MODEL_ACCURACY"
        /**
         * 模型设定精度运行的平台
         */
        const val modelPlatform="MKV_KEY_MODEL_PLATFORM"

        /**
         * A key with no description; its meaning is carried only by the constant's name.
         */
        const val isLowDevice="MKV_KEY_IS_LOW_DEVICE"

        /**
         * 存储导出提示的显示状态
         */
        const val exportTipShow="MKV_KEY_EXPORT_TIP_SHOW"

        /**
         * 存储使用模板的提示状态
         */
        const val useTemplateTip="MKV_KEY_USE_TEMPLATE_TIP"

        /**
         * 存储是否是首次打开APP
         */
        const val firstOpenApp="MKV_KEY_FIRST_OPEN_APP"

        /**
         * 用户选择的预设国家类型
         */
        const val countryZoneType="MKV_KEY_COUNTRY_ZONE_TYPE"
        /**
         * 用户选择的预设国家下，用户选择的国家代码
         */
        const val countryCode="MKV_KEY_COUNTRY_CODE"
        /**
         * Separate from countryZoneType and countryCode above: the three strings differ, so each
         * names its own entry.
         */
        const val countryZone="MKV_KEY_COUNTRY_ZONE"

        /**
         * 首次进入换脸界面
         */
        const val firstAiReplaceFace="MKV_KEY_FIRST_AI_REPLACE_FACE"

        /**
         * Distinct from firstAiReplaceFace and the other first-use keys, so each of these flags is
         * set and read on its own.
         */
        const val firstEnterFaceDetect="MKV_KEY_FIRST_ENTER_FACE_DETECT"
        /**
         * 是否是首次进入APP
         */
        const val firstStartApp="MKV_KEY_FIRST_START_APP"
        /**
         * 是否首次点击换脸
         */
        const val clickedGalbeRio="MKV_KEY_CLICKED_FACE_SWAP"
        /**
         * 是否是首次进入
         */
        const val firstEnter="MKV_KEY_FIRST_ENTER"
        /**
         * 是否首次进入人脸图库
         */
        const val firstEnterFaceGallery="MKV_KEY_FIRST_ENTER_FACE_GALLERY"

        /**
         * 标识被人脸替换的日期
         */
        const val photoSwapDate="MKV_KEY_PHOTO_SWAP_DATE"

        /**
         * 是否显示过超时提示
         */
        const val showedOvertimeHint="MKV_KEY_SHOWED_OVERTIME_HINT"

        /**
         * 本地人脸数据
         */
        const val localFaceData="MKV_KEY_LOCAL_FACE_DATA"
        /**
         * 标识是否是首次添加本地人脸
         */
        const val localFaceFirstAdd="MKV_KET_LOCAL_FACE_FIRST_ADD"
        const val firstEntryTemplate="MKV_KEY_FIRST_ENTRY_TEMPLATE"
        /**
         * This string's prefix differs from most neighbours, so any lookup must go through the
         * constant rather than a string built from the usual pattern.
         */
        const val firstExportSuccess="MKV_KET_FIRST_EXPORT_SUCCESS"

        /**
         * 标记订阅成功
         */
        const val subscriptionSuccessful="MKV_KEY_SUBSCRIPTION_SUCCESSFUL"

        /**
         * 是否是第一次添加自定义音色
         */
        const val firstAddCustomVoice="MKV_KEY_FIRST_ADD_CUSTOM_VOICE"

        /**
         * DeepSeek文本生成使用次数
         */
        const val deepseekTextUseTimes="MKV_KEY_DEEPSEEK_TEXT_USE_TIMES"

    }
}
