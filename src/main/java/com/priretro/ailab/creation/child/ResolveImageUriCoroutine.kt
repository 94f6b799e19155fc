package com.priretro.ailab.creation.child

import android.net.Uri

/**
 * Resolves the picked image.
 * @param fragment      the fragment whose activity is used
 * @param data          the picked image
 * @return [String]     Path of Media-Resource.
 */
suspend fun resolveImageUri(
    fragment: ImageFragment,
    data: Uri?
): String? = fragment.resolveImagePath(fragment.mActivity!!, data!!)
