/*
 * Resets the fragment after a failed cover upload by clearing its upload key, hiding loading and
 * showing a failure toast.
 */
package com.priretro.ailab.aicover

import app.media2.ToastUtil

internal class HandleUploadFailureCoroutine(
    private val fragment: AiCoverFragment
) {

    suspend fun run() {
        fragment.setUploadKey("")
        fragment.dismissLoading()
        ToastUtil.show("Upload cover failed")
    }
}
