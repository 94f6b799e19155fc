package app.geometry

import android.content.Context
import android.net.Uri

/**
 * Names for downloaded files, taken from their URLs: the file name without and with its
 * extension (without its dot, e.g. "mp3": callers add the dot), and the app's request language.
 */
object DownloadNameHelper {

    private fun lastSegment(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        return Uri.parse(url).lastPathSegment ?: url.substringAfterLast('/')
    }

    /** ("song", "mp3") for ".../song.mp3?x=1"; ("song", "") without an extension. */
    @JvmStatic
    fun splitNameAndExt(url: String?): Pair<String, String> {
        val file = lastSegment(url)
        val dot = file.lastIndexOf('.')
        return if (dot <= 0) Pair(file, "") else Pair(file.substring(0, dot), file.substring(dot + 1))
    }

    @JvmStatic
    fun parseFileName(url: String?): Pair<String, String> = splitNameAndExt(url)

    @JvmStatic
    fun splitFileName(url: String?): Pair<String, String> = splitNameAndExt(url)

    @JvmStatic
    fun getExtension(url: String?): String = splitNameAndExt(url).second

    /** (the folder the file sits in, the file name), e.g. ("v2", "a.lrc") for ".../v2/a.lrc". */
    @JvmStatic
    fun splitLyricsUrl(url: String?): Pair<String, String> {
        if (url.isNullOrEmpty()) return Pair("", "")
        val segments = Uri.parse(url).pathSegments
        val file = segments.lastOrNull() ?: ""
        val dir = if (segments.size >= 2) segments[segments.size - 2] else ""
        return Pair(dir, file)
    }

    /** The folder and file name joined, so files of different folders don't collide. */
    @JvmStatic
    fun buildFileName(url: String?): String {
        val (dir, file) = splitLyricsUrl(url)
        return if (dir.isEmpty()) file else dir + "_" + file
    }

    /** The language the backend answers in, e.g. "en" or "zh-CN". */
    @JvmStatic
    fun getLanguage(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        return if (locale.country.isNullOrEmpty() || locale.language != "zh") locale.language
        else locale.language + "-" + locale.country
    }
}
