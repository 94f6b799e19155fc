/*
 * Copies a stream into one of four MediaStore collections (audio, image, video or download) and
 * finds, checks and deletes entries there. insertFile gets its columns from buildContentValues and
 * its collection from getContentUri. It then inserts the row, copies the bytes through
 * openOutputStream and ends with an update on the new item. For lookups, a QueryStatement goes
 * through query, and findMediaUri turns the first matching _ID into an item Uri, which deleteFile
 * then removes. Insert and delete report their outcome as a Result with a message, and the shorter
 * overloads fill every omitted trailing argument with null.
 */
package app.storage2

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.annotation.RequiresApi

import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

/**
 * 添加文件到媒体库，没通过 suffix 统一添加类型，请自行判断处理
 */
object MediaStoreHelper {

    /**
     * 插入文件到媒体库
     *
     * @param context
     * @param inputStream 文件流
     * @param fileType 文件类型：audio、image、video、download
     * @param displayName 文件名
     * @param relativePath 媒体库中的相对路径，为空时按文件类型取系统目录
     * @param duration 视频时长，s，为空不写入
     * @param resolution 视频分辨率，例：100*100，为空不写入
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String? = null,
        relativePath: String? = null,
        mimeType: String? = null,
        title: String? = null,
        dataPath: String? = null,
        duration: Int? = null,
        resolution: String? = null
    ): Result {
        // The row gets a display name, a relative path, MIME type, title, modification time and,
        // when given, data path, duration and resolution; see buildContentValues for how the path
        // falls back.
        val values = buildContentValues(fileType, displayName, folder, relativePath, mimeType, title, dataPath,duration, resolution)
        // Only "audio", "image", "video" and "download" map to a collection, so any other fileType
        // returns here before a row is inserted.
        val base = getContentUri(fileType) ?: return Result(false, "base uri is null")
        val resolver = context.contentResolver ?: return Result(false, "resolver is null")

        // The row is created before any bytes are written; a write failure removes this row again,
        // while a failure of the later update keeps it.
        val uri = resolver.insert(base, values) ?: return Result(false, "insert database fail")

        try {
            // If this returns null, use is skipped and nothing is copied, but no error is raised
            // and the method carries on to the update.
            val out = openOutputStream(resolver, uri)
            out?.use { o ->
                inputStream.copyTo(o)
            }
            // The caller's stream is closed only after a successful copy; the catch branch returns
            // without closing it.
            inputStream.close()
        } catch (e: Exception) {
           // runCatching stops a failing delete from replacing the write error that is returned
           // below.
           runCatching { resolver.delete(uri, null, null) }
           return Result(false, "write file fail:${e.message}")
        }

        // The same object is reused, so the update below sends none of the columns that were used
        // for the insert.
        values.clear()
        try {
            val count = resolver.update(uri, values, null, null)
            // Only a negative count is taken as failure, so an update that touches zero rows still
            // returns success.
            if (count < 0) {
                return Result(false, "update fail:${count}")
            }
        }catch (e: Exception){
            return Result(false, "update database fail${e.message}")
        }
        // On success errMsg is the empty string.
        return Result(true, "")
    }

    /**
     * This overload and those after it forward to the full signature with nulls for the rest,
     * giving Java callers the defaults that Kotlin callers get from default arguments.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String
    ): Result {
        return insertFile(context, inputStream, fileType, displayName, null, null, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String?
    ): Result {
        return insertFile(context, inputStream, fileType, displayName, folder, null, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String?,
        relativePath: String?
    ): Result {
        return insertFile(context, inputStream, fileType, displayName, folder, relativePath, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String?,
        relativePath: String?,
        mimeType: String?
    ): Result {
        return insertFile(context, inputStream, fileType, displayName, folder, relativePath, mimeType, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String?,
        relativePath: String?,
        mimeType: String?,
        title: String?
    ): Result {
        return insertFile(context, inputStream, fileType, displayName, folder, relativePath, mimeType, title, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String?,
        relativePath: String?,
        mimeType: String?,
        title: String?,
        dataPath: String?
    ): Result {
        return insertFile(context, inputStream, fileType, displayName, folder, relativePath, mimeType, title, dataPath, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun insertFile(
        context: Context,
        inputStream: InputStream,
        fileType: String,
        displayName: String,
        folder: String?,
        relativePath: String?,
        mimeType: String?,
        title: String?,
        dataPath: String?,
        duration: Int?
    ): Result{
        return insertFile(context, inputStream, fileType, displayName, folder, relativePath, mimeType, title, dataPath, duration, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun deleteFile(context: Context, type: String,statement: QueryStatement?): Result {
        val resolver = context.contentResolver ?: return Result(false, "resolver is null")
        // Only the first row matching the statement is targeted, so a selection that matches
        // several items deletes just one of them.
        val uri = findMediaUri(context, type, statement)?: return Result(false, "uri is null")
        val count = resolver.delete(uri, null, null)
        // Zero rows deleted is reported as a failure, together with the count.
        if (count <= 0)
            return Result(false, "delete fail:${count}")
        return Result(true, "")
    }

    fun exists(context: Context, uri: Uri): Boolean {
        // A null projection asks for all columns; any returned row makes the Uri count as
        // existing.
        val cursor = context.contentResolver.query(uri, null,null, null, null)
        // A null cursor and an empty cursor both lead to false, and the cursor is closed on each
        // path.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close()
            return true
        }
        cursor?.close()
        return false
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun findMediaUri(context: Context, type: String, statement: QueryStatement?): Uri?{
        val base = getContentUri(type)?: return null
        val cursor = query(context, base, statement)?: return null
        return cursor.use {
            // _ID is the default projection of query, and getColumnIndex gives -1 when it is
            // missing, which the check below turns into null.
            val index = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            if (index >= 0 && cursor.moveToFirst())
                Uri.withAppendedPath(base, cursor.getInt(index).toString())
            else null
        }
    }

    @JvmOverloads
    fun query(context: Context, uri: Uri, q: QueryStatement? = null, projection: Array<String> = arrayOf(MediaStore.MediaColumns._ID), sortOrder: String? = null): Cursor?{
        // With a null statement, selection and args are both null, so every row of the collection
        // matches; otherwise each ? in selection is bound to args in list order.
        return context.contentResolver.query(uri, projection, q?.selection?.toString(), q?.args?.toTypedArray(), sortOrder)
    }

    @JvmOverloads
    @Throws(FileNotFoundException::class)
    fun openOutputStream(resolver: ContentResolver, uri: Uri, mode: String = "w"): OutputStream?{
        // Mode "w" is the default; the resolver throws FileNotFoundException when the Uri cannot
        // be opened.
        return resolver.openOutputStream(uri, mode)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun getContentUri(type: String): Uri?{
        return when(type) {
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "download" -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
            else -> null
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String? = null,
        displayName: String? = null,
        folder: String? = null,
        relativePath: String? = null,
        mimeType: String? = null,
        title: String? = null,
        dataPath: String? = null,
        duration: Int? = null,
        resolution: String? = null
    ): ContentValues {
        // DISPLAY_NAME, MIME_TYPE and TITLE are put even when their argument is null, so the map
        // always carries these keys.
        val contentValues = ContentValues()
        // 媒体文件名称
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        // 文件保存路径：优先使用 relativePath，否则按文件类型取系统目录（图片、视频放入 DCIM）
        val path = when {
            // For example, relativePath "Pictures/App" wins over any fileType, while a blank
            // relativePath such as "  " falls through to the fileType branch.
            !relativePath.isNullOrBlank() -> relativePath
            // "image" and "video" both give DCIM, and an unknown type such as "doc" gives the
            // empty string instead of null.
            fileType != null && fileType.isNotBlank() -> {
                val rootPath = when (fileType) {
                    "image" -> Environment.DIRECTORY_DCIM
                    "video" -> Environment.DIRECTORY_DCIM
                    "audio" -> Environment.DIRECTORY_MUSIC
                    "download" -> Environment.DIRECTORY_DOWNLOADS
                    else -> ""
                }
                rootPath
            }
            else -> null
        }
        // RELATIVE_PATH is left out only when relativePath is blank and fileType is null or blank;
        // an empty rootPath is still written.
        if (path != null)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
        // 保存绝对路径
        if (!dataPath.isNullOrBlank())
            contentValues.put(MediaStore.MediaColumns.DATA, dataPath)
        // 视频时长，s
        if (duration != null)
            // Seconds are stored as milliseconds and widened to Long by 1000L, so 90 becomes 90000
            // without Int overflow.
            contentValues.put(MediaStore.MediaColumns.DURATION, duration * 1000L)
        // 视频分辨率，"100*100"
        if (resolution != null)
            contentValues.put(MediaStore.MediaColumns.RESOLUTION, resolution)
        // mime
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // title
        contentValues.put(MediaStore.MediaColumns.TITLE, title)
        //  修改时间
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis()/1000)

        return contentValues
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(): ContentValues {
      // Even with no arguments, the result holds null DISPLAY_NAME, MIME_TYPE and TITLE plus the
      // current DATE_MODIFIED, but no RELATIVE_PATH.
      return  buildContentValues(null, null, null, null, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?
    ): ContentValues {
        return buildContentValues(fileType, null, null, null, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?
    ): ContentValues {
        return buildContentValues(fileType, displayName, null, null, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?,
        folder: String?
    ): ContentValues {
        return buildContentValues(fileType, displayName, folder, null, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?,
        folder: String?,
        relativePath: String?
    ): ContentValues {
        return buildContentValues(fileType, displayName, folder, relativePath, null, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?,
        folder: String?,
        relativePath: String?,
        mimeType: String?
    ): ContentValues {
        return buildContentValues(fileType, displayName, folder, relativePath, mimeType, null, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?,
        folder: String?,
        relativePath: String?,
        mimeType: String?,
        title: String?
    ): ContentValues {
        return buildContentValues(fileType, displayName, folder, relativePath, mimeType, title, null, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?,
        folder: String?,
        relativePath: String?,
        mimeType: String?,
        title: String?,
        dataPath: String?
    ): ContentValues {
        return buildContentValues(fileType, displayName, folder, relativePath, mimeType, title, dataPath, null, null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun buildContentValues(
        fileType: String?,
        displayName: String?,
        folder: String?,
        relativePath: String?,
        mimeType: String?,
        title: String?,
        dataPath: String?,
        duration: Int?
    ): ContentValues {
        return buildContentValues(fileType, displayName, folder, relativePath, mimeType, title, dataPath, duration, null)
    }

}
