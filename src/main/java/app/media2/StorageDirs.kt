/*
 * Resolves a per-type storage directory for the app and remembers its absolute path in a
 * process-wide map keyed by type, where null is a key too. The app's external files directory is
 * tried first when external storage is mounted. Otherwise the code falls back to the external
 * storage root or internal filesDir. It also exposes a main-thread check.
 */
package app.media2

import android.content.Context
import android.os.Environment
import android.os.Looper
import java.io.File

object StorageDirs {
    /**
     * Entries are never removed, so once a type is cached, later calls return that path even if
     * the storage state changes.
     */
    @JvmField
    var dirCache: HashMap<String?, String> = HashMap()

    /**
     * 获取存储资源目录，外部存储可用时优先使用应用的外部文件目录，结果按type缓存
     * @param context 获取环境
     * @param type 资源类型，可为null
     * @return 返回资源文件夹
     */
    @JvmStatic
    @JvmOverloads
    fun getStorageDir(context: Context, type: String? = null): File {
        var file: File
        val state = Environment.getExternalStorageState()
        // A cache hit skips every storage check; the state read above is used only on a miss.
        if (dirCache.containsKey(type)) {
            file = File(dirCache[type])
        } else {
            file = if ((Environment.MEDIA_MOUNTED == state)) {
                context.getExternalFilesDir(type) ?: run {
                    // 外部文件目录不可用时的回退
                    var storageRootDir =
                        Environment.getExternalStorageDirectory()?.path ?: return File(
                            context.filesDir,
                            type ?: "",
                        )
                    // The leading separator is removed so the path can be compared with the
                    // package name; for example, "/storage/emulated/0" becomes
                    // "storage/emulated/0", which does not start with a package name, so filesDir
                    // is used.
                    if (storageRootDir.startsWith(File.separator)) {
                        storageRootDir = storageRootDir.removePrefix(File.separator)
                    }
                    if (storageRootDir.startsWith(context.packageName)) {
                        File(
                            Environment.getExternalStorageDirectory(),
                            type ?: "",
                        )
                    } else {
                        File(
                            context.filesDir,
                            type ?: "",
                        )
                    }
                }
            } else {
                // A null type gives "", so the result is filesDir itself.
                File(
                    context.filesDir,
                    type ?: "",
                )
            }
            dirCache[type] = file.absolutePath
        }
        return file
    }

    /**
     * Compares the calling thread's Looper with the main Looper; a thread without a Looper gets
     * null and so reads as false.
     */
    val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()
}
