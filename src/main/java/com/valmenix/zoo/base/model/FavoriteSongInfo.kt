/*
 * Room entity that stores one favorited song per fileId in the favoriteInfo table and converts to
 * and from SongInfo. getSongInfo builds a fresh SongInfo from the stored fields, and save
 * overwrites this object from a SongInfo. A typical path is to save from a SongInfo, persist
 * through Room, then call getSongInfo when the song is needed again. The two copies are not mirror
 * images: templateResponse, image2SongUrl and genderType never leave this class, and groupCode and
 * isPending go out through getSongInfo but are not read back by save.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import androidx.room.Entity
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.template.db.SpiltInfo

@Keep
@Entity(tableName = "favoriteInfo", primaryKeys = ["fileId"])
class FavoriteSongInfo {
    var collectType = 0

    var fileId: Long = 0

    var sourceType = 0

    var relationCode: String? = null

    var parentId = 0f

    var collectTime: String? = null

    var extendInfo: String? = null

    var collected = false

    var rootId = 0f

    var description: String? = null

    var size = 0f

    var downloadUrl: String? = null

    var collectExtend: String? = null

    var cover: String? = null

    var createTime: String? = null

    var title: String? = null

    var version = 0

    var generateTime: String? = null

    var icon: String? = null

    var tags: String? = null

    var groupCode: String? = null

    var coverLarge: String? = null

    var duration: Long = 0

    var lyrics: String? = null

    var lyricUrl: String? = null

    var isPlaying: Boolean = false

    var isPending: Boolean = false

    var mode: String = ""

    var makeInstrumental: Boolean = false

    /**
     * Default source tag that stays in place until save brings in the value from a SongInfo.
     */
    var from: String = "PLAY_FROM_SONG_SELF"

    /**
     * Default type is 5, so a new object reports isStream false until save brings in type 12.
     */
    var type: Int = 5

    var newFlag = false

    var taskMode: String = ""

    var lyrTimelineFileUrl: String? = null

    var prepares: List<SpiltInfo>? = null

    var templateResponse: QETemplateInfo? = null

    var image2SongUrl: String? = null

    var genderType:Int = 0

    /**
     * Field-by-field copy into a new SongInfo; prepares is assigned as it stands, without the new
     * ArrayList that save makes.
     */
    fun getSongInfo(): SongInfo {
        return SongInfo().apply {
            collectType = this@FavoriteSongInfo.collectType
            fileId = this@FavoriteSongInfo.fileId
            sourceType = this@FavoriteSongInfo.sourceType
            relationCode = this@FavoriteSongInfo.relationCode
            parentId = this@FavoriteSongInfo.parentId
            collectTime = this@FavoriteSongInfo.collectTime
            extendInfo = this@FavoriteSongInfo.extendInfo
            collected = this@FavoriteSongInfo.collected
            rootId = this@FavoriteSongInfo.rootId
            description = this@FavoriteSongInfo.description
            size = this@FavoriteSongInfo.size
            downloadUrl = this@FavoriteSongInfo.downloadUrl
            collectExtend = this@FavoriteSongInfo.collectExtend
            cover = this@FavoriteSongInfo.cover
            createTime = this@FavoriteSongInfo.createTime
            title = this@FavoriteSongInfo.title
            version = this@FavoriteSongInfo.version
            generateTime = this@FavoriteSongInfo.generateTime
            icon = this@FavoriteSongInfo.icon
            tags = this@FavoriteSongInfo.tags
            groupCode = this@FavoriteSongInfo.groupCode
            coverLarge = this@FavoriteSongInfo.coverLarge
            duration = this@FavoriteSongInfo.duration
            lyrics = this@FavoriteSongInfo.lyrics
            lyricUrl = this@FavoriteSongInfo.lyricUrl
            isPlaying = this@FavoriteSongInfo.isPlaying
            isPending = this@FavoriteSongInfo.isPending
            mode = this@FavoriteSongInfo.mode
            makeInstrumental = this@FavoriteSongInfo.makeInstrumental
            from = this@FavoriteSongInfo.from
            type = this@FavoriteSongInfo.type
            newFlag = this@FavoriteSongInfo.newFlag
            taskMode = this@FavoriteSongInfo.taskMode
            prepares = this@FavoriteSongInfo.prepares
            lyrTimelineFileUrl = this@FavoriteSongInfo.lyrTimelineFileUrl
        }
    }

    /**
     * Derived from type rather than stored separately: type 12 gives true, and the default 5 gives
     * false.
     */
    val isStream: Boolean
        get() = type == 12

    /**
     * Null data leaves this object untouched. groupCode, isPending, templateResponse,
     * image2SongUrl and genderType are not copied and keep their current values.
     */
    fun save(data: SongInfo?) {
        data ?: return
        this.apply {
            collectType = data.collectType
            fileId = data.fileId
            sourceType = data.sourceType
            relationCode = data.relationCode
            parentId = data.parentId
            collectTime = data.collectTime
            extendInfo = data.extendInfo
            collected = data.collected
            rootId = data.rootId
            description = data.description
            size = data.size
            downloadUrl = data.downloadUrl
            collectExtend = data.collectExtend
            cover = data.cover
            createTime = data.createTime
            title = data.title
            version = data.version
            generateTime = data.generateTime
            icon = data.icon
            tags = data.tags
            coverLarge = data.coverLarge
            duration = data.duration
            lyrics = data.lyrics
            isPlaying = data.isPlaying
            mode = data.mode
            from = data.from
            newFlag = data.newFlag
            type = data.type
            taskMode = data.taskMode
            lyrTimelineFileUrl = data.lyrTimelineFileUrl
            lyricUrl = data.lyricUrl
            makeInstrumental = data.makeInstrumental
            // A null list in data leaves the current prepares in place instead of clearing it.
            if (data.prepares != null) {
                // Copies into a new ArrayList so later changes to the list held by data don't
                // alter this object's list.
                prepares = ArrayList(data.prepares)
            }
        }
    }
}
