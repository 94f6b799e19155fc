/*
 * Intercepts ARouter navigation to "/system/appDetail" and opens the system app-details settings
 * screen for this package instead. ARouter calls init with a context first, and process later uses
 * it to start the intent. Other paths go on unchanged.
 */
package com.valmenix.zoo.base.Interceptor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor

@Interceptor(priority = 1, name = "AppDetailInterceptor")
class AppDetailInterceptor:IInterceptor {
    private lateinit var context: Context
    override fun init(
        context: Context
    ) {
        this.context = context
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        when (postcard.path) {
            "/system/appDetail" -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                    // The stored context may not be an activity, so the new-task flag is needed
                    // for startActivity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                // Interrupting ends routing here, so AppDetailActivity itself is never opened
                // along this path.
                callback.onInterrupt(null)
            }
            else -> {
                callback.onContinue(postcard)
            }
        }

    }
}
