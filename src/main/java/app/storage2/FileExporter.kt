/*
 * Copies a file or a directory tree into a public shared-storage folder or into the app's external
 * files folder, keeping the source's own name. All four methods follow the same path: they resolve
 * a base directory, append the optional sub-path as plain text, and then call copyRecursively into
 * base + subPath / sourceName. The Pictures and Music variants differ only in their default
 * parentDir, which a caller can override.
 */
package app.storage2

import android.content.Context
import android.os.Environment
import java.io.File

object FileExporter {
    @JvmOverloads
    fun copyToPictures(
        srcPath: String,
        parentDir: String = Environment.DIRECTORY_DCIM,
        subDirPath: String? = null,
    ): Boolean {
        val dstDir = Environment.getExternalStoragePublicDirectory(parentDir)
        dstDir.absolutePath?.let { dstDirPath ->
            val dstPath = if (subDirPath != null) {
                // subDirPath is joined with no separator, so it needs a leading slash:
                // "/storage/emulated/0/DCIM" + "/Shots" gives .../DCIM/Shots, while "Shots" would
                // give .../DCIMShots.
                dstDirPath + subDirPath
            } else {
                dstDirPath
            }
            val srcFile = File(srcPath)
            // copyRecursively creates missing parent directories. With its default arguments, an
            // existing target or a missing source throws instead of returning false.
            return srcFile.copyRecursively(File(dstPath, srcFile.name))
        }
        return false
    }

    @JvmOverloads
    fun copyToMusic(
        srcPath: String,
        parentDir: String = Environment.DIRECTORY_MUSIC,
        subDirPath: String? = null,
    ): Boolean {
        val dstDir = Environment.getExternalStoragePublicDirectory(parentDir)
        dstDir.absolutePath?.let { dstDirPath ->
            val dstPath = if (subDirPath != null) {
                dstDirPath + subDirPath
            } else {
                dstDirPath
            }
            val srcFile = File(srcPath)
            return srcFile.copyRecursively(File(dstPath, srcFile.name))
        }
        return false
    }

    @JvmOverloads
    fun copyToDownloads(srcPath: String, subDirPath: String? = null): Boolean {
        val dstDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        dstDir.absolutePath?.let { dstDirPath ->
            val dstPath = if (subDirPath != null) {
                dstDirPath + subDirPath
            } else {
                dstDirPath
            }
            val srcFile = File(srcPath)
            return srcFile.copyRecursively(File(dstPath, srcFile.name))
        }
        return false
    }

    @JvmOverloads
    fun copyToAppExternal(
        context: Context,
        srcPath: String,
        subDirPath: String? = null,
    ): Boolean {
        // getExternalFilesDir returns null when shared storage is unavailable, and then nothing is
        // copied and the method returns false.
        val dstDir = context.getExternalFilesDir(null)
        dstDir?.let { _ ->
            dstDir.absolutePath?.let { dstDirPath ->
                val dstPath = if (subDirPath != null) {
                    dstDirPath + subDirPath
                } else {
                    dstDirPath
                }
                val srcFile = File(srcPath)
                return srcFile.copyRecursively(File(dstPath, srcFile.name))
            }
        }
        return false
    }
}
