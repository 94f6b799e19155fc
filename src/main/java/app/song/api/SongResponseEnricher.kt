/*
 * Fills each song entry of a response in place, then returns the same response object. Scalar
 * fields come from JSON in the entry's extendInfo, and file URLs come from each prepare's
 * assetInfo. A description and newFlag are then derived per entry. fallbackFlag is the default
 * chorus decision, which changes how duration is set. newFlagEnabled controls whether every entry
 * gets newFlag or only cover entries.
 */
package app.song.api

import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.SongResponseInfoForCode
import com.jallarix.support.ktx.getApplication
import org.json.JSONObject

class SongResponseEnricher(
    private val fallbackFlag: Boolean?,
    private val newFlagEnabled: Boolean
) : (SongResponseInfoForCode) -> SongResponseInfoForCode {

    override fun invoke(response: SongResponseInfoForCode): SongResponseInfoForCode {
        println("原始数据: $response")
        response.data?.forEach { songInfo ->
            val extendInfoDbJo = JSONObject(songInfo.extendInfo.takeUnless { it.isNullOrEmpty() } ?: "{}")
            if (extendInfoDbJo.has("duration")) {
                // The duration key is treated as seconds and stored in milliseconds, so 30 becomes
                // 30000.
                songInfo.duration = extendInfoDbJo.getLong("duration") * 1000
            }
            if (extendInfoDbJo.has("taskMode")) {
                songInfo.taskMode = extendInfoDbJo.getString("taskMode")
            }
            // The chorus decision starts from the constructor flag, which may be null. An
            // AIMusicCover task mode forces it to true.
            var isChorus = fallbackFlag
            if (songInfo.taskMode == "AIMusicCover") {
                isChorus = true
            }
            // For a chorus, ad replaces the duration set above and is stored as is, without the
            // ×1000 scaling.
            if (extendInfoDbJo.has("ad") && isChorus == true) {
                songInfo.duration = extendInfoDbJo.getLong("ad")
            }
            if (extendInfoDbJo.has("lyric")) {
                songInfo.lyrics = extendInfoDbJo.getString("lyric")
            }
            if (extendInfoDbJo.has("mode")) {
                songInfo.mode = extendInfoDbJo.getString("mode")
            }
            if (extendInfoDbJo.has("makeInstrumental")) {
                songInfo.makeInstrumental = extendInfoDbJo.getBoolean("makeInstrumental")
            }
            if (extendInfoDbJo.has("genderType")) {
                songInfo.genderType = extendInfoDbJo.getInt("genderType")
            }
            if (extendInfoDbJo.has("lyricUrl")) {
                songInfo.lyricUrl = extendInfoDbJo.getString("lyricUrl")
            }
            if (extendInfoDbJo.has("image2SongUrl")) {
                songInfo.image2SongUrl = extendInfoDbJo.getString("image2SongUrl")
            }
            // Each prepare with non-empty assetInfo is parsed as its own JSON object, and empty
            // ones are skipped.
            if (!songInfo.prepares.isNullOrEmpty()) {
                for (spiltInfo in songInfo.prepares) {
                    if (spiltInfo.assetInfo.isNullOrEmpty()) continue
                    val spiltDbJo = JSONObject(spiltInfo.assetInfo)
                    if (spiltDbJo.has("fileUrl")) {
                        spiltInfo.fileUrl = spiltDbJo.getString("fileUrl")
                    }
                }
            }
            // Entries from PLAY_FROM_DISCOVER keep whatever description they already had.
            if (songInfo.from != "PLAY_FROM_DISCOVER") {
                if (songInfo.mode == "generate_music_custom") {
                    // A custom mode uses the lyrics as the description, but any task mode matched
                    // below overwrites it.
                    songInfo.description = songInfo.lyrics ?: ""
                }
                if (songInfo.taskMode == "AIImage2Song") {
                    songInfo.description = "[Image Model]"
                } else if (songInfo.taskMode == "AIMusicCover") {
                    songInfo.description = "[Ai Cover]"
                } else if (songInfo.taskMode == "PrireTroMode") {
                    // With no prepares, metaWhat is read from extendInfo's modeContext, which is a
                    // JSON string parsed as a second object. A missing modeContext gives the
                    // template string, a modeContext without metaWhat leaves the description
                    // unchanged, and null extendInfo leaves it unchanged too.
                    if (songInfo.prepares.isNullOrEmpty()) {
                        if (songInfo.extendInfo != null) {
                            val extendInfoJo = JSONObject(songInfo.extendInfo)
                            if (extendInfoJo.has("modeContext")) {
                                val modeContext = extendInfoJo.getString("modeContext")
                                val modeContextJo = JSONObject(modeContext)
                                if (modeContextJo.has("metaWhat")) {
                                    val metaWhat = modeContextJo.getString("metaWhat")
                                    if (metaWhat.isNullOrEmpty()) {
                                        songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                    } else {
                                        songInfo.description = metaWhat
                                    }
                                }
                            } else {
                                songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                            }
                        }
                    } else {
                        // Only prepares of type "13" count. If there are none, the same extendInfo
                        // lookup as the no-prepares case is used.
                        val spiltInfos = songInfo.prepares.filter {
                            it.type == "13"
                        }
                        if (spiltInfos.isEmpty()) {
                            if (songInfo.extendInfo != null) {
                                val extendInfoJo = JSONObject(songInfo.extendInfo)
                                if (extendInfoJo.has("modeContext")) {
                                    val modeContext = extendInfoJo.getString("modeContext")
                                    val modeContextJo = JSONObject(modeContext)
                                    if (modeContextJo.has("metaWhat")) {
                                        val metaWhat = modeContextJo.getString("metaWhat")
                                        if (metaWhat.isNullOrEmpty()) {
                                            songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                        } else {
                                            songInfo.description = metaWhat
                                        }
                                    }
                                } else {
                                    songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                }
                            }
                        } else {
                            // The first type 13 prepare wins. Its assetInfo holds metaWhat at the
                            // top level rather than inside modeContext, and an empty or missing
                            // value gives the template string.
                            val spiltInfo = spiltInfos[0]
                            if (spiltInfo.assetInfo.isNullOrEmpty()) {
                                songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                            } else {
                                val modeContext = JSONObject(spiltInfo.assetInfo)
                                if (modeContext.has("metaWhat")) {
                                    val metaWhat = modeContext.getString("metaWhat")
                                    if (metaWhat.isNullOrEmpty()) {
                                        songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                    } else {
                                        songInfo.description = metaWhat
                                    }
                                } else {
                                    songInfo.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                }
                            }
                        }
                    }
                }
            }
            // newFlag is only ever set to true here and is never cleared. With newFlagEnabled
            // false every entry is marked; otherwise only AIMusicCover entries are.
            if (!newFlagEnabled) {
                songInfo.newFlag = true
            }
            if (songInfo.taskMode == "AIMusicCover") {
                songInfo.newFlag = true
            }
        }
        return response
    }
}
