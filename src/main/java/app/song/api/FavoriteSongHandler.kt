/*
 * Rewrites the favorite-song items of a server response in place, then hands the item list to the
 * favorite database. Items without a templateResponse have their extendInfo JSON unpacked into
 * fields. They also get fileUrl copied from each prepare's assetInfo, a display description
 * derived from taskMode unless they come from discover, and newFlag copied from the local song
 * database. Items with a templateResponse only get a fileId computed from their template code. The
 * same response object is returned, so callers see the mutated items.
 */
package app.song.api

import app.database.AppDatabases
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.SongResponseInfoForLike
import com.dordeno.engine.component.template.XytManager
import com.jallarix.support.ktx.getApplication
import org.json.JSONObject

/**
 * A stateless singleton: invoke mutates the passed response and its items and returns that same
 * instance, not a copy.
 */
object FavoriteSongHandler : Function1<SongResponseInfoForLike, SongResponseInfoForLike> {
    override fun invoke(response: SongResponseInfoForLike): SongResponseInfoForLike {
        // Prints the raw response to standard output before any field is rewritten.
        println("原始数据: $response")
        response.items?.apply {
            forEach {
                // Only items without a templateResponse get extendInfo parsing, a derived
                // description and newFlag; template items take the else branch.
                if (it.templateResponse ==null) {
                    // A non-null extendInfo must be valid JSON here. A JSONException from this
                    // parse aborts the whole response.
                    val jSONObjectExtend = JSONObject(it.extendInfo ?: "{}")
                    if (jSONObjectExtend.has("duration")) {
                        // The server duration is in seconds and is stored in milliseconds, so 30
                        // becomes 30000.
                        it.duration = jSONObjectExtend.getLong("duration") * 1000
                    }
                    if (jSONObjectExtend.has("ad")) {
                        // This check runs after duration, so when both keys exist the raw ad
                        // value, without scaling, replaces the scaled duration.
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

                    if (it.prepares != null && it.prepares!!.isNotEmpty()) {
                        // Each prepare whose assetInfo JSON holds fileUrl gets it copied; the
                        // others keep their existing fileUrl. A malformed assetInfo throws and
                        // aborts the whole response.
                        it.prepares!!.forEach { info ->
                            if (!info.assetInfo.isNullOrEmpty()) {
                                val jSONObjectAssetInfo = JSONObject(info.assetInfo)
                                if (jSONObjectAssetInfo.has("fileUrl")) {
                                    info.fileUrl = jSONObjectAssetInfo.getString("fileUrl")
                                }
                            }
                        }
                    }

                    // Discover items keep the description the server sent; every other item may
                    // get one derived below.
                    if (it.from != "PLAY_FROM_DISCOVER") {
                        if (it.mode == "generate_music_custom") {
                            // The lyrics stay as the description only when taskMode matches none
                            // of the three modes below, because each of them overwrites it.
                            it.description = it.lyrics ?: ""
                        }

                        if (it.taskMode == "AIImage2Song") {
                            it.description = "[Image Model]"
                        } else if (it.taskMode == "AIMusicCover") {
                            it.description = "[Ai Cover]"
                        } else if (it.taskMode == "PrireTroMode") {
                            // Prefer the first type "13" prepare; otherwise fall back to the modeContext in extendInfo
                            val result = if (it.prepares?.isEmpty() != false) {
                                null
                            } else {
                                it.prepares?.filter { info ->
                                    info.type == "13"
                                }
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
                                // Only the first type "13" prepare is read. An empty assetInfo, a
                                // missing metaWhat or an empty metaWhat all fall back to the
                                // template string.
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

                    // newFlag comes from the locally stored song with the same fileId when one
                    // exists; otherwise the value from the server stays.
                    val songInfo = AppDatabases.songDatabase.songInfoDao().getSongInfo(it.fileId)
                    if (songInfo != null) {
                        it.newFlag = songInfo.newFlag
                    }
                } else {
                    // Template items get their fileId from XytManager.ttidHexStrToLong applied to
                    // the template code, and none of their extendInfo fields are read.
                    it.fileId = XytManager.ttidHexStrToLong(it.templateResponse?.templateCode)
                }
                AppDatabases.favoriteDatabase.favoriteInfoDao().insertFavoriteList(response.items)
            }
        }
        return response
    }
}
