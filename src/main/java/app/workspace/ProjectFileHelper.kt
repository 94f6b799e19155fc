/*
 * Builds the file-system paths and default records for projects. Every path starts from a
 * directory field of the database returned by DatabaseHolder.getCachedDatabase() and is joined by
 * plain string concatenation, so each stored directory must already end in a separator.
 * createProject ties the pieces together: one timestamp yields both the project folder and its
 * .prj path, and that folder is created on disk.
 */
package app.workspace

import app.media3.FileSystemUtils
import com.valmenix.zoo.base.project.db.DBProject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal object ProjectFileHelper {
    const val dateFormatPattern = "yyyy-MM-dd HH:mm:ss"
    /**
     * Quoted text is literal, so names read as the word Project, an underscore, eight date digits,
     * an underscore and six time digits, with no spaces or colons, unlike dateFormatPattern.
     */
    const val projectNameFormatPattern = "'Project'_yyyyMMdd_HHmmss"
    const val projectExtension = ".prj"
    const val pngExtension = ".png"

    /**
     * Builds a fresh SimpleDateFormat on each call, since that class keeps mutable state and is
     * not safe to share between threads.
     */
    fun formatDate(date: Date?): String {
        return SimpleDateFormat(dateFormatPattern, Locale.US).format(date)
    }

    fun formatProjectName(date: Date?): String {
        return SimpleDateFormat(projectNameFormatPattern, Locale.US).format(date)
    }

    fun getRequiredRootPath(): String {
        // The double-bang throws NullPointerException when no database is cached or its rootDir is
        // null, unlike the sibling getters that return null.
        return DatabaseHolder.getCachedDatabase()?.rootDir!!
    }

    fun getFilePath(name: String, ext: String): String {
        return DatabaseHolder.getCachedDatabase()?.filePath + name + "." + ext
    }

    fun getCacheFilePath(name: String, ext: String): String {
        return DatabaseHolder.getCachedDatabase()?.cacheRoot + name + "." + ext
    }

    /**
     * Builds the current date as a yyyyMMdd name.
     * @return [String] the date name in yyyyMMdd form.
     */
    fun buildDateName(): String {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH counts from zero, so a stored 2 becomes 3 here and is then padded to
        // "03".
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dateName = StringBuilder(String.format(Locale.US, "%d", year))
        when {
            month < 10 -> {
                dateName.append("0").append(month)
            }
            else -> dateName.append(month)
        }
        when {
            day < 10 -> {
                dateName.append("0").append(day)
            }
            else -> dateName.append(day)
        }
        return dateName.toString()
    }

    fun createProjectPath(projectName: String): String {
        // Creates the project folder first; the returned path points inside it, as projectRoot +
        // name/name.prj.
        FileSystemUtils.createDir(DatabaseHolder.getCachedDatabase()?.projectRoot + projectName)
        return DatabaseHolder.getCachedDatabase()?.projectRoot + projectName + File.separator + projectName + projectExtension
    }

    fun getProjectRoot(): String? {
        return DatabaseHolder.getCachedDatabase()?.projectRoot
    }

    fun getStickerDir(): String? {
        return DatabaseHolder.getCachedDatabase()?.stickerDir
    }

    fun getStickerCacheDir(): String? {
        return DatabaseHolder.getCachedDatabase()?.stickerCacheDir
    }

    fun getStickerFilePath(stickerName: String, ext: String): String {
        return DatabaseHolder.getCachedDatabase()?.stickerDir + stickerName + "." + ext
    }

    fun getStickerThumbPath(stickerName: String, ext: String): String {
        return DatabaseHolder.getCachedDatabase()?.stickerCacheDir + stickerName + "." + ext
    }

    fun getThumbnailPath(projectName: String): String {
        return DatabaseHolder.getCachedDatabase()?.projectRoot + projectName + File.separator + "memezooicon" + pngExtension
    }

    fun createProject(): DBProject {
        val to = DBProject()
        val createProjectDate = Date()
        val createProjectTime: String = formatDate(createProjectDate)
        val projectName: String = formatProjectName(createProjectDate)
        // Both times come from one clock reading, so a new project starts with createTime equal to
        // modifyTime.
        val projectCreateTime = System.currentTimeMillis()
        to.createTime = projectCreateTime
        to.modifyTime = projectCreateTime
        to.projectPath = createProjectPath(projectName)
        to.thumbnail = getThumbnailPath(projectName)
        // projectName receives only the yyyyMMdd day string, while the folder and .prj file use
        // the seconds-precise name from formatProjectName.
        to.projectName = buildDateName()
        return to
    }
}
