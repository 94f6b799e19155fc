package com.priretro.ailab.creation.child

/**
 * Starts the upload with an [ImageUploadCallback].
 * @param fragment      the fragment doing the upload
 */
fun uploadImage(fragment: ImageFragment) {
    // A new callback per call, each bound to this fragment.
    fragment.uploadImage(ImageUploadCallback(fragment))
}
