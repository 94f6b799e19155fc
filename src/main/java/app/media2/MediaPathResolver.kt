/*
 * Turns picked Uris into FeedFileData holding a filesystem path and a numeric type code.
 * resolveClipFiles passes each Uri to resolveFile, which branches on scheme and document authority
 * to one of the query helpers. Each helper reads MediaStore columns through the ContentResolver
 * and closes its cursor in finally. Type codes come from resolveTypeCode, and a Uri that yields no
 * path is dropped rather than reported.
 */
package app.media2

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import app.effect5.MediaStoreHelper
import java.io.File
import java.io.IOException

object MediaPathResolver {
    /**
     * Lists are checked in order: audio gives 5, image 1, video 2, document 6. The path is used
     * only for the font fallback, and only after no list matched. An empty mime type returns -1
     * before either check, so "image/png" in the image list gives 1.
     */
    fun resolveTypeCode(mimeType: String?, path: String): Int {
        if (TextUtils.isEmpty(mimeType)) return -1
        return when {
            PushTypeMapper.audioTypes().contains(mimeType) -> 5
            PushTypeMapper.imageTypes().contains(mimeType) -> 1
            PushTypeMapper.videoTypes().contains(mimeType) -> 2
            PushTypeMapper.documentTypes().contains(mimeType) -> 6
            isFontFile(path) -> 6
            else -> -1
        }
    }

    /**
     * Returns the DATA column of the first row. It returns null with no cursor, no rows or any
     * exception, including a missing column from getColumnIndexOrThrow. The finally block closes
     * the cursor also on the early return.
     */
    fun queryDataPath(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
            }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            cursor?.close()
        }
    }

    fun resolveFile(context: Context, uri: Uri): FeedFileData? {
        var fileData: FeedFileData? = null
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // Only the primary volume is mapped. A document id such as "primary:DCIM/a.jpg"
                // becomes the external storage root plus "/DCIM/a.jpg", and other volumes leave
                // fileData null.
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":")
                    val type = split[0]
                    if ("primary" == type) {
                        val filePath = Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                        // The mime type comes from the provider, while the path is built locally.
                        val fileType = resolveTypeCode(queryMimeType(uri, context as Activity), filePath)
                        fileData = FeedFileData(uri, filePath, fileType)
                    }
                } else if (isDownloadsDocument(uri)) {
                    fileData = resolveDownloadFile(uri, context as Activity)
                } else if (isMediaDocument(uri)) {
                    // An id like "image:42" picks the Images table and code 1. The "42" becomes
                    // the _id=? argument, and an unknown prefix has no table, so nothing is
                    // queried or returned.
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":")
                    val type = split[0]
                    val contentUri = when (type) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    val fileType = when (type) {
                        "video" -> 2
                        "image" -> 1
                        "audio" -> 5
                        else -> 4
                    }
                    val selectionArgs = arrayOf(split[1])
                    val filePath = contentUri?.let { queryDataPath(context, it, "_id=?", selectionArgs) }
                    if (filePath != null) {
                        fileData = FeedFileData(uri, filePath, fileType)
                    }
                }
            } else {
                // Content Uris that are not documents are read straight from their own provider
                // columns.
                fileData = queryFileInfo(uri, context as Activity)
            }
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            // File Uris already carry the path, so the mime type is looked up from the path
            // instead of a provider.
            val filePath = uri.path
            if (!filePath.isNullOrEmpty()) {
                val fileType = resolveTypeCode(MediaStoreHelper.getMimeType(filePath), filePath)
                fileData = FeedFileData(uri, filePath, fileType)
            }
        }
        return fileData
    }

    /**
     * ClipData items win over uri, which is used only when data is null or empty. Items that
     * resolve to nothing are skipped, so the list can be shorter than itemCount. It is returned
     * empty, not null, when both inputs are null.
     */
    fun resolveClipFiles(data: ClipData?, uri: Uri?, act: Activity): List<FeedFileData>? {
        val fileDataList: MutableList<FeedFileData> = ArrayList()
        if (data == null && uri == null) return fileDataList
        if (data != null && data.itemCount > 0) {
            for (i in 0 until data.itemCount) {
                val itemUri = data.getItemAt(i).uri
                val fileData = resolveFile(act, itemUri)
                fileData?.let { fileDataList.add(it) }
            }
        } else if (uri != null) {
            val fileData = resolveFile(act, uri)
            fileData?.let { fileDataList.add(it) }
        }
        return fileDataList
    }

    fun isDownloadsDocument(uri: Uri): Boolean = "com.android.providers.downloads.documents" == uri.authority

    fun isExternalStorageDocument(uri: Uri): Boolean = "com.android.externalstorage.documents" == uri.authority

    fun isFontFile(path: String): Boolean {
        // Only all-lowercase or all-uppercase extensions match, so ".Ttf" does not count as a
        // font.
        return path.endsWith(".ttf") || path.endsWith(".otf") || path.endsWith(".woff") ||
            path.endsWith(".ttc") || path.endsWith(".TTF") || path.endsWith(".OTF") ||
            path.endsWith(".WOFF") || path.endsWith(".TTC")
    }

    fun isMediaDocument(uri: Uri): Boolean = "com.android.providers.media.documents" == uri.authority

    /**
     * Returns the MIME_TYPE column of the first row, or null when the query yields no cursor or
     * anything throws.
     */
    fun queryMimeType(data: Uri, act: Activity): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID)
        var cursor: Cursor? = null
        return try {
            cursor = act.contentResolver.query(data, projection, null, null, null) ?: return null
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndex(projection[2]))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            cursor?.close()
        }
    }

    fun queryFileInfo(data: Uri, act: Activity): FeedFileData? {
        val projection = arrayOf(MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID)
        var cursor: Cursor? = null
        var mediaPath: String? = null
        var mediaType: String? = null
        try {
            cursor = act.contentResolver.query(data, projection, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()
                val indexData = cursor.getColumnIndex(projection[0])
                val indexMimetype = cursor.getColumnIndex(projection[2])
                // The path is read only when the mime column exists. A path that stays empty makes
                // the method return null.
                if (indexMimetype >= 0) {
                    mediaType = cursor.getString(indexMimetype)
                    mediaPath = cursor.getString(indexData)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return if (!mediaPath.isNullOrEmpty()) {
            FeedFileData(data, mediaPath, resolveTypeCode(mediaType, mediaPath))
        } else null
    }

    /**
     * The display name and mime columns are required, and the method returns null without them.
     * The data column is optional. The finally block still closes the cursor on those early
     * returns.
     */
    fun resolveDownloadFile(data: Uri, act: Activity): FeedFileData? {
        val projection = arrayOf(MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID)
        var cursor: Cursor? = null
        var mediaPath: String? = null
        var mediaName: String? = null
        var mediaType: String? = null
        try {
            cursor = act.contentResolver.query(data, projection, null, null, null) ?: return null
            cursor.moveToFirst()
            val dataIndex = cursor.getColumnIndex(projection[0])
            if (dataIndex >= 0) mediaPath = cursor.getString(dataIndex)
            val nameIndex = cursor.getColumnIndex(projection[1])
            if (nameIndex < 0) return null
            mediaName = cursor.getString(nameIndex)
            val typeIndex = cursor.getColumnIndex(projection[2])
            if (typeIndex < 0) return null
            mediaType = cursor.getString(typeIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        // Without a data column, assume the file sits in the public Downloads folder
        if (TextUtils.isEmpty(mediaPath)) {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val candidatePath = downloadsDir.absolutePath + "/" + mediaName
            // A candidate is kept only when a name was read and its canonical form stays inside
            // Downloads. Otherwise the path is null and so is the result.
            mediaPath = if (mediaName != null && isInsideFolder(downloadsDir, candidatePath)) candidatePath else null
        }
        return if (mediaPath != null) {
            FeedFileData(data, mediaPath, resolveTypeCode(mediaType, mediaPath))
        } else null
    }

    /**
     * Canonical paths resolve "." and ".." segments, so a name that climbs out of the base fails.
     * The separator is appended so that base "/x/Download" does not accept "/x/Downloads/a".
     * Resolution errors count as outside.
     */
    private fun isInsideFolder(base: File, path: String): Boolean {
        return try {
            val basePath = base.canonicalPath
            File(path).canonicalPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
