/*
 * Converts between media3 MediaItem objects and the app's song, favorite, template and database
 * records, and holds small keyboard helpers. Media ids may take the form "type#id", which the
 * accessors split back into numbers. Fields MediaMetadata has no slot for (cover, duration, file
 * path, name, size) are carried in its extras Bundle through paired Builder setters and
 * MediaMetadata getters. Conversions that go through extras must use those setters on the builder
 * so the matching getters can read the values back.
 */
package app.media2

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.SongEntity
import com.valmenix.zoo.base.template.db.SongInfo

const val SOURCE_NETEASE = "netease"

// Media ID 格式：type#id
fun toMediaId(source: Int, id: Long): String {
    return "${source}#${id}"
}

/**
 * 获取mediaItem的type，如果无效则为0
 */
fun MediaItem.getMediaType(): Int {
    // #分割后取第一个
    return mediaId.split("#").firstOrNull()?.toIntOrNull() ?: 0
}

/**
 * Returns 0 when there is no second segment or it is not a Long; for example, "2#15" gives 15 and
 * "2" gives 0.
 */
fun MediaItem.getSongId(): Long {
    // #分割后取第二个
    return mediaId.split("#").getOrNull(1)?.toLongOrNull() ?: 0L
}

/**
 * True for ids with no numeric first segment as well as for an explicit type 0.
 */
fun MediaItem.isTypeUnset(): Boolean {
    return getMediaType() == 0
}

/**
 * Flattens a player item into a database row; the same mediaId fills both uniqueId and songId, and
 * type, artistId and albumId get fixed values, since the item carries no such data.
 */
fun MediaItem.toSongEntity(): SongEntity {
    val song = SongEntity().apply {
        type = 1
        uniqueId = mediaId
        songId = mediaId
        title = mediaMetadata.title?.toString() ?: ""
        artist = mediaMetadata.artist?.toString() ?: ""
        artistId = 0L
        album = mediaMetadata.albumTitle?.toString() ?: ""
        albumId = 0L
        albumCover = mediaMetadata.getBaseCover() ?: ""
        duration = mediaMetadata.getDuration()
        // Empty when the item was built without a URI, because localConfiguration is then absent.
        uri = this@toSongEntity.localConfiguration?.uri?.toString() ?: ""
        path = mediaMetadata.getFilePath()
        fileName = mediaMetadata.getFileName()
        fileSize = mediaMetadata.getFileSize()
    }
    return song
}

/**
 * Rebuilds a player item from a database row, the reverse of toSongEntity; the artist is used for
 * both description and artist, and extras are restored through the Builder setters below.
 */
fun SongEntity.fromSongEntity(): MediaItem {
    val mediaItem = MediaItem.Builder().apply {
        setMediaId(uniqueId)
        setUri(uri)
        val metaData = MediaMetadata.Builder().apply {
            setTitle(title)
            setDescription(artist)
            setAlbumTitle(album)
            setArtist(artist)
            setArtworkUri(Uri.parse(albumCover))
            setBaseCover(albumCover)
            setDuration(duration)
            setFilePath(path)
            setFileName(fileName)
            setFileSize(fileSize)
        }.build()
        setMediaMetadata(metaData)
    }.build()
    return mediaItem
}

/**
 * MediaMetadata extras 使用的键名
 */
const val KEY_ID = "id"
/**
 * Keys read back by the MediaMetadata getters below; a setter and its getter must use the same
 * key.
 */
const val KEY_DURATION = "duration"
const val KEY_FILE_PATH = "file_path"
const val KEY_FILE_NAME = "file_name"
const val KEY_FILE_SIZE = "file_size"
const val KEY_BASE_COVER = "base_cover"

/**
 * Each extras setter builds the metadata so far to read the current extras, adds one key and sets
 * the Bundle back, so calls can be chained without dropping earlier keys; a later plain setExtras
 * would replace them all.
 */
fun MediaMetadata.Builder.setBaseCover(value: String): MediaMetadata.Builder {
    val metaData = this.build()
    val bundle = metaData.extras ?: bundleOf()
    bundle.putString(KEY_BASE_COVER, value)
    this.setExtras(bundle)
    return this
}

fun MediaMetadata.Builder.setDuration(duration: Long): MediaMetadata.Builder {
    val metaData = this.build()
    val bundle = metaData.extras ?: bundleOf()
    bundle.putLong(KEY_DURATION, duration)
    this.setExtras(bundle)
    return this
}

fun MediaMetadata.Builder.setFilePath(value: String): MediaMetadata.Builder {
    val metaData = this.build()
    val bundle = metaData.extras ?: bundleOf()
    bundle.putString(KEY_FILE_PATH, value)
    this.setExtras(bundle)
    return this
}

fun MediaMetadata.Builder.setFileName(name: String): MediaMetadata.Builder {
    val metaData = this.build()
    val bundle = metaData.extras ?: bundleOf()
    bundle.putString(KEY_FILE_NAME, name)
    this.setExtras(bundle)
    return this
}

fun MediaMetadata.Builder.setFileSize(fileSize: Long): MediaMetadata.Builder {
    val metaData = this.build()
    val bundle = metaData.extras ?: bundleOf()
    bundle.putLong(KEY_FILE_SIZE, fileSize)
    this.setExtras(bundle)
    return this
}
/**
 * Null when no cover was stored, unlike the other getters, which fall back to "" or 0.
 */
fun MediaMetadata.getBaseCover(): String? {
    return this.extras?.getString(KEY_BASE_COVER)
}

/**
 * Bundle.getLong returns 0 for a missing key, so absent extras and an absent duration both read as
 * 0.
 */
fun MediaMetadata.getDuration(): Long {
    return this.extras?.getLong(KEY_DURATION) ?: 0L
}

fun MediaMetadata.getFilePath(): String {
    return this.extras?.getString(KEY_FILE_PATH) ?: ""
}

fun MediaMetadata.getFileName(): String {
    return this.extras?.getString(KEY_FILE_NAME) ?: ""
}

fun MediaMetadata.getFileSize(): Long {
    return this.extras?.getLong(KEY_FILE_SIZE) ?: 0L
}

/**
 * When a template response is attached, the item is built wholly from it (the mediaId computed
 * here is then not used); otherwise it is built from the favorite's own fields.
 */
fun FavoriteSongInfo.fromFavoriteSong(): MediaItem {
    val mediaId = if (this.from == "PLAY_FROM_DISCOVER") {
        // 发现页使用16进制的模板编号
        TtidConverter.formatHexTtid(this.fileId) ?: ""
    } else {
        // 其他来源直接使用fileId
        this.fileId.toString()
    }
    if (this.templateResponse != null) {    // 有模板
        return this.templateResponse?.fromTemplateInfo()!!
    } else {
        val mediaItem = MediaItem.Builder().apply {
            setMediaId(mediaId)
            setUri(Uri.parse(this@fromFavoriteSong.downloadUrl))
            val metaData = MediaMetadata.Builder().apply {
                setTitle(this@fromFavoriteSong.title)
                setDescription(this@fromFavoriteSong.description)
                setAlbumTitle(this@fromFavoriteSong.title)
                setArtist(this@fromFavoriteSong.title)
                // The large cover goes to the artwork URI and the small one to the extras, so both
                // sizes travel with the item.
                setArtworkUri(Uri.parse(this@fromFavoriteSong.coverLarge ?: ""))   // 使用大图模式
                setBaseCover(this@fromFavoriteSong.cover ?: "")         // 使用小图模式
                // The duration is stored as given, while the template path multiplies seconds by
                // 1000.
                setDuration(this@fromFavoriteSong.duration)
            }.build()
            setMediaMetadata(metaData)
        }.build()
        return mediaItem
    }
}

/**
 * Same mapping as the non-template branch of fromFavoriteSong; the title also fills album and
 * artist, as the record has no separate values.
 */
fun SongInfo.fromSongInfo(): MediaItem {
    val mediaId = if (this.from == "PLAY_FROM_DISCOVER") {
        // 发现页使用16进制的模板编号
        TtidConverter.formatHexTtid(this.fileId) ?: ""
    } else {
        // 其他来源直接使用fileId
        this.fileId.toString()
    }
    val mediaItem = MediaItem.Builder().apply {
        setMediaId(mediaId)
        setUri(Uri.parse(this@fromSongInfo.downloadUrl))
        val metaData = MediaMetadata.Builder().apply {
            setTitle(this@fromSongInfo.title)
            setDescription(this@fromSongInfo.description)
            setAlbumTitle(this@fromSongInfo.title)
            setArtist(this@fromSongInfo.title)
            setArtworkUri(Uri.parse(this@fromSongInfo.coverLarge ?: ""))   // 使用大图模式
            setBaseCover(this@fromSongInfo.cover ?: "")         // 使用小图模式
            setDuration(this@fromSongInfo.duration)
        }.build()
        setMediaMetadata(metaData)
    }.build()
    return mediaItem
}

/**
 * The template code becomes the media id as is, so getMediaType reads 0 unless that code holds
 * "#".
 */
fun QETemplateInfo.fromTemplateInfo(): MediaItem {
    // 在extras中传递groupCode
    val extras = Bundle().apply {
        putString("groupCode", this@fromTemplateInfo.groupCode)
    }
    val mediaItem = MediaItem.Builder().apply {
        // 使用模板编号作为mediaId
        setMediaId(this@fromTemplateInfo.templateCode)
        setUri(Uri.parse(this@fromTemplateInfo.downUrl))
        val metaData = MediaMetadata.Builder().apply {
            // Set before setBaseCover and setDuration, which read these extras back and add to
            // them, so groupCode survives; setting it after them would drop their keys.
            setExtras(extras)
            setTitle(this@fromTemplateInfo.titleFromTemplate)
            setDescription(this@fromTemplateInfo.prompt)
            setAlbumTitle(this@fromTemplateInfo.titleFromTemplate)
            setArtist(this@fromTemplateInfo.titleFromTemplate)
            setArtworkUri(Uri.parse(this@fromTemplateInfo.iconFromTemplate))   // 使用大图模式
            setBaseCover(this@fromTemplateInfo.iconFromTemplate)    // 使用大图模式
            // The template duration is a text count of seconds; "180" becomes 180000 ms, and text
            // that is not a number becomes 0 after its stack trace is printed.
            val duration = try {
                this@fromTemplateInfo.duration.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0L
            }
            setDuration(duration * 1000)
        }.build()
        setMediaMetadata(metaData)
    }.build()
    return mediaItem
}


/**
 * Builds a SongInfo from a template, taking fileId from the template code through parseHexTtid,
 * the reverse of the formatHexTtid step used when such songs come from the discover page.
 */
fun QETemplateInfo.toSongInfo(): SongInfo {
    val play = this
    val songInfo = SongInfo()
    // 时长(秒)
    val duration = try {
        play.duration.toLong()
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        0L
    }
    songInfo.apply {
        fileId = TtidConverter.parseHexTtid(play.templateCode)
        cover = play.showImg
        coverLarge = play.iconFromTemplate
        title = play.titleFromTemplate
        downloadUrl = play.downUrl
        this.duration = duration * 1000
        tags = play.tags
        description = play.prompt
        lyricUrl = play.lyrFileUrl ?: ""
        lyrTimelineFileUrl = play.lyrTimelineFileUrl ?: ""
        groupCode = play.groupCode
        rateScore = play.rateScore
        // Only generationType 1 maps to "generate_music"; every other value, including null, gives
        // the custom mode.
        mode = if (play.generationType == 1) "generate_music" else "generate_music_custom"
    }
    return songInfo
}

// 收起当前Activity的键盘，无焦点时使用新建View的window token
fun Activity.hideActivityKeyboard() {
    val view = this.currentFocus ?: View(this)
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

// 为View弹出键盘
fun View.showViewKeyboard() {
    // SHOW_IMPLICIT only asks for the keyboard; it does not force it, so the view should already
    // hold focus.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

// 为View收起键盘
fun View.hideViewKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // 明确隐藏指定视图的键盘(使用视图的窗口token)
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}
