/*
 * Writes a bitmap to a file path as PNG and reports success as a Boolean. A null bitmap or a
 * parent folder that cannot be created returns false before any file is opened. The stream is
 * closed on every path out of the write. A failed compress deletes the partly written file.
 * Checked I/O errors become false, and any other throwable is rethrown after closing.
 */
package app.media2

import android.graphics.Bitmap
import androidx.annotation.WorkerThread
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapSaver {
    /**
     * Runs on a worker thread because it creates folders and writes the whole encoded image to
     * disk synchronously.
     */
    @WorkerThread
    fun saveBitmap(bitmap: Bitmap?, filePath: String): Boolean {
        if (bitmap == null) return false
        val outputFile = File(filePath)
        val parentFile = outputFile.parentFile
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
            return false
        }
        var fos: BufferedOutputStream? = null
        return try {
            fos = BufferedOutputStream(FileOutputStream(outputFile))
            val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            // An error from close after the flush is only logged, so the result still depends on
            // compress alone.
            fos.flush()
            try {
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (!compressed) {
                // Deleting here leaves no partial or empty PNG behind when compress reports
                // failure.
                outputFile.delete()
            }
            compressed
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                fos?.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
            false
        } catch (e: Throwable) {
            try {
                fos?.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
            throw e
        }
    }
}
