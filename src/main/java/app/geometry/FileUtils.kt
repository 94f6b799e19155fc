/*
 * Builds File objects inside the context's private files directory; getDefaultFile simply calls
 * getFile without a name.
 */
package app.geometry

import android.content.Context
import java.io.File

object FileUtils {
    @JvmStatic
    @JvmOverloads
    fun getFile(context: Context, name: String? = null): File {
        return File(context.filesDir, name ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun getDefaultFile(context: Context): File {
        return getFile(context)
    }
}
