/*
 * Keeps one process-wide PathConfig, built by init from the context and a fixed name, and null
 * until init runs.
 */
package app.workspace

import android.content.Context
import app.config.PathConfig

object DatabaseHolder {

    var database: PathConfig? = null

    fun getCachedDatabase(): PathConfig? {
        return database
    }

    fun init(context: Context) {
        database = PathConfig(context, "rythmix")
    }
}
