package com.priretro.ailab.creation.child

import android.util.Log

/**
 * Continues with the fragment once the image upload succeeded.
 */
class ImageUploadCallback(private val fragment: ImageFragment) : ImageFragment.UploadListener {

    override fun onUploadSuccess(filePath: String?) {
        Log.d("ssssss", "图片上传成功")
        fragment.checkImageSafety()
    }

    /**
     * A failed upload needs no action; only success triggers the check.
     */
    override fun onUploadFailed() {
        return
    }
}
