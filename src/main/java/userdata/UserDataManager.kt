/*
 * Reads and writes three integer counters in AppPrefs, each read as 0 until it has been stored.
 */
package userdata

import app.kv.AppPrefs

/** The user's AI cover counters, kept in AppPrefs. */
object UserDataManager {

    private const val KEY_CUSTOM_VOICE_COUNT = "MKV_KEY_CUSTOM_VOICE_COUNT"
    private const val KEY_TEMPLATE_USE_COUNT = "MKV_KEY_TEMPLATE_USE_COUNT"
    private const val KEY_COVER_CREATE_COUNT = "MKV_KEY_COVER_CREATE_COUNT"

    var customVoiceCount: Int
        get() = AppPrefs.getInt(KEY_CUSTOM_VOICE_COUNT, 0)
        set(value) = AppPrefs.putInt(KEY_CUSTOM_VOICE_COUNT, value)

    /**
     * Reads the stored count and writes it back one higher, so the first call with no key yet
     * stores 1.
     */
    fun increaseTemplateUseCount() = AppPrefs.putInt(KEY_TEMPLATE_USE_COUNT, AppPrefs.getInt(KEY_TEMPLATE_USE_COUNT, 0) + 1)

    fun increaseCoverCreateCount() = AppPrefs.putInt(KEY_COVER_CREATE_COUNT, AppPrefs.getInt(KEY_COVER_CREATE_COUNT, 0) + 1)
}
