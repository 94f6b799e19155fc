/*
 * Rewrites each song item of a server response in place and then saves the whole list to the local
 * song database. For each item, the extendInfo JSON is unpacked into duration, lyrics, mode and
 * related fields. Unless the item comes from discover, a display description is derived from
 * taskMode. Each prepare gets fileUrl copied from its assetInfo, and newFlag is restored from any
 * stored copy of the song. The save runs once after the loop, so every stored item already carries
 * these rewritten fields.
 */
package app.song.api

import app.database.AppDatabases
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.SongResponseInfo
import com.jallarix.support.ktx.getApplication
import org.json.JSONObject

/**
 * A stateless singleton: invoke mutates the passed response and returns that same instance, not a
 * copy.
 */
object SongResponseHandler : Function1<SongResponseInfo, SongResponseInfo> {
    override fun invoke(response: SongResponseInfo): SongResponseInfo {
        // Prints the raw response to standard output before any item is changed.
        println("原始数据: $response")
        response.items?.forEach {
            // A missing extendInfo is read as an empty object. A JSONException
            // here aborts the whole response.
            val jSONObjectExtend = JSONObject(it.extendInfo ?: "{}")
            if (jSONObjectExtend.has("duration")) {
                // The server duration is in seconds and is stored in milliseconds, so 45 becomes
                // 45000.
                it.duration = jSONObjectExtend.getLong("duration") * 1000
            }
            if (jSONObjectExtend.has("ad")) {
                // This check runs after duration, so when both keys exist the unscaled ad value
                // replaces the scaled duration.
                it.duration = jSONObjectExtend.getLong("ad")
            }
            if (jSONObjectExtend.has("lyric")) {
                it.lyrics = jSONObjectExtend.getString("lyric")
            }
            if (jSONObjectExtend.has("mode")) {
                it.mode = jSONObjectExtend.getString("mode")
            }
            if (jSONObjectExtend.has("makeInstrumental")) {
                it.makeInstrumental = jSONObjectExtend.getBoolean("makeInstrumental")
            }
            if (jSONObjectExtend.has("taskMode")) {
                it.taskMode = jSONObjectExtend.getString("taskMode")
            }
            if (jSONObjectExtend.has("genderType")) {
                it.genderType = jSONObjectExtend.getInt("genderType")
            }
            if (jSONObjectExtend.has("lyricUrl")) {
                it.lyricUrl = jSONObjectExtend.getString("lyricUrl")
            }
            if (jSONObjectExtend.has("image2SongUrl")) {
                it.image2SongUrl = jSONObjectExtend.getString("image2SongUrl")
            }

            // Discover items keep the description the server sent; only the other items may get
            // one derived here.
            if (it.from != "PLAY_FROM_DISCOVER") {
                if (it.mode == "generate_music_custom") {
                    // This lyrics description survives only when taskMode matches none of the
                    // three modes below, because each of them overwrites it.
                    it.description = it.lyrics ?: ""
                }

                if (it.taskMode == "AIImage2Song") {
                    it.description = "[Image Model]"
                } else if (it.taskMode == "AIMusicCover") {
                    it.description = "[Ai Cover]"
                } else if (it.taskMode == "PrireTroMode") {
                    // Without prepares, or without a type "13" prepare, the description comes from the modeContext in extendInfo
                    if (it.prepares == null || it.prepares!!.isEmpty()) {
                        // modeContext is JSON stored inside a string, so it needs a second parse.
                        // When metaWhat is absent the description is left unchanged, and a null
                        // extendInfo sets nothing at all.
                        it.extendInfo?.let { extendInfo ->
                            val jSONObjectExtend = JSONObject(extendInfo)
                            if (jSONObjectExtend.has("modeContext")) {
                                val modeContext = jSONObjectExtend.getString("modeContext")
                                val jSONObjectModeContext = JSONObject(modeContext)
                                if (jSONObjectModeContext.has("metaWhat")) {
                                    val metaWhat = jSONObjectModeContext.getString("metaWhat")
                                    it.description = if (metaWhat.isNullOrEmpty()) {
                                        getApplication().getString(R.string.rythmix_str_create_in_template)
                                    } else {
                                        metaWhat
                                    }
                                }
                            } else {
                                it.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                            }
                        }
                    } else {
                        // When no prepare has type "13", the same modeContext lookup runs as in
                        // the null-or-empty branch above, so both cases end alike.
                        val result = it.prepares?.filter { info ->
                            info.type == "13"
                        }
                        if (result.isNullOrEmpty()) {
                            it.extendInfo?.let { extendInfo ->
                                val jSONObjectExtend = JSONObject(extendInfo)
                                if (jSONObjectExtend.has("modeContext")) {
                                    val modeContext = jSONObjectExtend.getString("modeContext")
                                    val jSONObjectModeContext = JSONObject(modeContext)
                                    if (jSONObjectModeContext.has("metaWhat")) {
                                        val metaWhat = jSONObjectModeContext.getString("metaWhat")
                                        it.description = if (metaWhat.isNullOrEmpty()) {
                                            getApplication().getString(R.string.rythmix_str_create_in_template)
                                        } else {
                                            metaWhat
                                        }
                                    }
                                } else {
                                    it.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                }
                            }
                        } else {
                            // Only the first type "13" prepare counts. An empty assetInfo, a
                            // missing metaWhat or an empty metaWhat each yield the template
                            // string.
                            val info = result[0]
                            if (info.assetInfo.isNullOrEmpty()) {
                                it.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                            } else {
                                val jSONObjectInfo = JSONObject(info.assetInfo)
                                if (jSONObjectInfo.has("metaWhat")) {
                                    val extraMetaWhat = jSONObjectInfo.getString("metaWhat")
                                    it.description = if (extraMetaWhat.isNullOrEmpty()) {
                                        getApplication().getString(R.string.rythmix_str_create_in_template)
                                    } else {
                                        extraMetaWhat
                                    }
                                } else {
                                    it.description = getApplication().getString(R.string.rythmix_str_create_in_template)
                                }
                            }
                        }

                    }
                }
            }

            // fileUrl is copied after the description is derived. The description logic reads only
            // assetInfo and type, so this order does not change its result. A malformed assetInfo
            // throws here.
            if (it.prepares != null && it.prepares!!.isNotEmpty()) {
                it.prepares!!.forEach { info ->
                    if (!info.assetInfo.isNullOrEmpty()) {
                        val jSONObjectAssetInfo = JSONObject(info.assetInfo)
                        if (jSONObjectAssetInfo.has("fileUrl")) {
                            info.fileUrl = jSONObjectAssetInfo.getString("fileUrl")
                        }
                    }
                }
            }

            // The flag is taken from the locally stored song with the same fileId, so the list
            // saved below carries that flag instead of the server one.
            AppDatabases.songDatabase.songInfoDao().getSongInfo(it.fileId)?.let { songInfo ->
                it.newFlag = songInfo.newFlag
            }
        }
        // The whole list is saved once, after every item is rewritten. A null items list saves
        // nothing, and the lambda parameter is the list, not a single song.
        response.items?.let { songInfo ->
            AppDatabases.songDatabase.songInfoDao().insertSongList(songInfo)
        }
        return response
    }
}
