/*
 * Refreshes the preview by calling the fragment's own refresh method directly.
 */
package com.priretro.ailab.creation.child

/**
 * 刷新试听
 */
suspend fun reloadView(fragment: ImageFragment) {
    fragment.refreshImagePreview()
}
