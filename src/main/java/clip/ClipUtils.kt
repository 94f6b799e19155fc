package clip

import android.content.Context
import app.runtime.ContextHolder

object ClipUtils {
    /**
     * Keeps the application context for the clip and template code that runs before onCreate.
     */
    fun init(context: Context) {
        ContextHolder.getInstance().init(context)
    }
}
