/*
 * Exports a local audio, image or video file into the device's shared MediaStore collections and
 * returns a filesystem path for the new entry. Each kind has a chain of four entry points. An
 * RxJava Single runs on the io scheduler and calls a blocking wrapper. That wrapper runs the
 * coroutine with runBlocking and asserts a non-null result. Below it, a suspend wrapper turns any
 * Exception into null, and the worker does the export on Dispatchers.IO. Each worker inserts a
 * row, streams the bytes in through copyFileIntoRow, then on API 26+ reads back the DATA column,
 * falling back to a computed external-storage path.
 */
package app.media2

import android.content.ContentValues
import android.content.Intent
import android.graphics.Movie
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import app.global.AppEnv
import com.jallarix.support.ktx.getApplication
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

/**
 * A failed export reaches subscribers as a NullPointerException, because the blocking call below
 * asserts the result is non-null.
 */
fun exportAudioAsync(file: File, displayName: String?): Single<String> {
    return Single.fromCallable {
        exportAudioBlocking(file, displayName)
    }.subscribeOn(Schedulers.io())
}

/**
 * The !! turns the null that the safe wrapper returns on failure into a NullPointerException, and
 * the calling thread stays blocked until the copy finishes.
 */
fun exportAudioBlocking(file: File, displayName: String?): String {
    return runBlocking { exportAudioSafe(file, displayName)!! }
}

/**
 * Prints any Exception from exportAudio and maps it to null, so callers cannot tell a thrown
 * failure from an insert or stream that returned null.
 */
suspend fun exportAudioSafe(file: File, displayName: String?): String? {
    try {
        return exportAudio(file, displayName)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

/**
 * Display name falls back to the file name when displayName is null or empty, for example "" with
 * file "a.m4a" gives "a.m4a". The MIME type is always audio/x-m4a whatever the extension.
 */
suspend fun exportAudio(file: File, displayName: String?): String? {
    return withContext(Dispatchers.IO) {
        val values = ContentValues()
        if (TextUtils.isEmpty(displayName)) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        } else {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        }
        file.name.endsWith(".gif")
        val toDirectory = Environment.DIRECTORY_MUSIC + "/face"
        // The path is built from file.name, not displayName, so the fallback path returned can
        // differ from the name shown in the library.
        val fullPath =
            Environment.getExternalStorageDirectory().path + File.separator + toDirectory + File.separator + file.name
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-m4a")

        // On API 29+ the provider places the file under RELATIVE_PATH; older versions take the
        // absolute path in DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, toDirectory)
        } else {
            values.put(MediaStore.MediaColumns.DATA, fullPath)
        }
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // A null row from insert makes the function return null without copying anything.
        val uri: Uri? =
            AppEnv.getRequiredApplication().contentResolver.insert(collection, values)
        if (uri != null) {
            // The opened stream is the receiver passed to copyFileIntoRow, which closes it; a null
            // stream also ends in the null return.
            AppEnv.getRequiredApplication().contentResolver.openOutputStream(uri)?.apply {
                copyFileIntoRow(file, uri)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Reads the row back so the caller gets the path the provider actually chose
                    // rather than the guessed one.
                    val cursor = AppEnv.getRequiredApplication().contentResolver.query(
                        uri, null, null, null
                    )
                    if (cursor != null) {
                        cursor.moveToFirst()
                        val data: String? =
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))

                        cursor.close()
                        // A null or empty DATA value falls through to the computed fullPath.
                        if (data != null && data.isNotEmpty()) {
                            return@withContext data
                        }
                    }
                }
                return@withContext fullPath
            }
        }
        return@withContext null
    }
}

/**
 * The error handler only logs and re-emits the same throwable, so the error reaching subscribers
 * is unchanged.
 */
fun saveMediaAsync(file: File): Single<String> {
    return Single.fromCallable { saveMediaBlocking(file) }
        .onErrorResumeNext(Function<Throwable, SingleSource<String>> { throwable ->
            throwable.printStackTrace()
            Single.error(throwable)
        }).subscribeOn(Schedulers.io())
}

fun saveMediaBlocking(file: File): String {
    return runBlocking { saveMediaSafe(file)!! }
}

suspend fun saveMediaSafe(file: File): String? {
    try {
        return saveMedia(file)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

/**
 * Same flow as exportAudio but routes files to the images or video collection and also stores
 * timestamps and a duration.
 */
suspend fun saveMedia(file: File): String? {
    return withContext(Dispatchers.IO) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        // MediaStore date columns are in seconds; integer division truncates, so 5,999 ms becomes
        // 5.
        val nowSeconds = System.currentTimeMillis() / 1000
        values.put(
            MediaStore.MediaColumns.DATE_ADDED,
            nowSeconds
        )
        values.put(
            MediaStore.MediaColumns.DATE_MODIFIED,
            nowSeconds
        )
        // Type is chosen by case-sensitive suffix only, so "A.GIF" or "b.jpeg" is treated as
        // video/mp4.
        val isGif = file.name.endsWith(".gif")
        val isJpg = file.name.endsWith(".jpg")
        val isPng = file.name.endsWith(".png")
        // Duration in milliseconds comes from the media metadata. A missing key gives 0, and a
        // read failure or non-integer value falls back to decoding the file as an animated Movie.
        val duration: Int = try {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(file.path)
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
            } finally {
                mmr.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                // If decodeStream returns null, the duration() call throws and the catch below
                // yields 0.
                val mov = FileInputStream(file).use { Movie.decodeStream(it) }
                mov.duration()
            } catch (e1: Exception) {
                e1.printStackTrace()
                0
            }
        }

        try {
            values.put(MediaStore.MediaColumns.DURATION, duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val relativeDir = Environment.DIRECTORY_DCIM + "/Rythmix"
        val finalFile =
            File(Environment.getExternalStorageDirectory(), "$relativeDir${File.separator}${file.name}")
        val fullPath = finalFile.absolutePath
        // On older versions the target folder is created so the DATA path points into an existing
        // directory; the mkdirs result is not checked.
        val targetDir = finalFile.parentFile
        if (targetDir != null) {
            targetDir.mkdirs()
        }
        if (isGif) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
        } else if (isJpg) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
        } else if (isPng) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir)
        } else {
            if (isGif || isJpg || isPng) {
                values.put(MediaStore.MediaColumns.DATA, fullPath)
            } else {
                values.put(MediaStore.MediaColumns.DATA, fullPath)
            }
        }
        // Images go to the images collection and everything else to video, matching the MIME
        // choice above.
        val collection =
            if (isGif || isJpg || isPng) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val uri: Uri? =
            AppEnv.getRequiredApplication().contentResolver.insert(collection, values)
        if (uri != null) {
            AppEnv.getRequiredApplication().contentResolver.openOutputStream(uri)?.apply {
                copyFileIntoRow(file, uri)
                // A scan broadcast failure is only logged and does not stop the export.
                try {
                    val broadcastIntent =
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    broadcastIntent.data = uri
                    getApplication().sendBroadcast(broadcastIntent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val cursor = AppEnv.getRequiredApplication().contentResolver.query(
                        uri, null, null, null
                    )
                    if (cursor != null) {
                        cursor.moveToFirst()
                        val data: String? =
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))

                        cursor.close()
                        if (data != null && data.isNotEmpty()) {
                            try {
                                // Rescans the real path with the same MIME type as the row, with
                                // no completion callback, then broadcasts it as a file Uri.
                                MediaScannerConnection.scanFile(
                                    getApplication(),
                                    arrayOf(data),
                                    arrayOf(
                                        if (isGif) {
                                            "image/gif"
                                        } else if (isJpg) {
                                            "image/jpg"
                                        } else if (isPng) {
                                            "image/png"
                                        } else {
                                            "video/mp4"
                                        }
                                    ),
                                    null
                                )
                                val broadcastIntent =
                                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                broadcastIntent.data = Uri.fromFile(File(data))
                                getApplication().sendBroadcast(broadcastIntent)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            // Returns the provider's path even if the scan or broadcast above
                            // threw.
                            return@withContext data
                        }
                    }
                }
                // Used when the row cannot be read back, DATA is empty, or the version is below
                // API 26.
                return@withContext fullPath
            }
        }
        return@withContext null
    }
}

/** Copies [file] into the new media row at [uri]. A failed copy deletes the row again and rethrows. */
private fun OutputStream.copyFileIntoRow(file: File, uri: Uri) {
    // use closes the output stream on both success and failure, and the input stream is closed by
    // its own use block.
    try {
        use { output ->
            FileInputStream(file).use { input ->
                input.copyTo(output)
            }
        }
    } catch (e: Exception) {
        // The stream is already closed when the row is deleted. The rethrown exception reaches the
        // safe wrapper, which logs it and returns null.
        AppEnv.getRequiredApplication().contentResolver.delete(uri, null, null)
        throw e
    }
}
