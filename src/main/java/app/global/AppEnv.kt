/*
 * Process-wide mutable globals; getRequiredApplication throws if application was never set.
 */
package app.global

import android.app.Application

object AppEnv {
    var application: Application? = null
    var isDebug: Boolean = false

    fun getRequiredApplication(): Application {
        return application!!
    }
}
