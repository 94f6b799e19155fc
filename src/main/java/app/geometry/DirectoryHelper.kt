package app.geometry

import java.io.File

/**
 * Directory and text-file helpers for the meme project files and the exported music folders.
 */
object DirectoryHelper {

    /**
     * Creates the directory with its parents when it is missing; true when it exists afterwards.
     */
    fun ensureDirectory(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * Writes text as UTF-8 to path, creating its parent directory; a null path writes nothing.
     */
    fun writeText(path: String?, text: String?) {
        if (path.isNullOrEmpty() || text == null) return
        val file = File(path)
        file.parentFile?.let { ensureDirectory(it.path) }
        file.writeText(text)
    }
}
