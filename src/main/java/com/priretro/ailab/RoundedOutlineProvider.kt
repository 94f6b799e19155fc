/*
 * Gives a view an outline with quarter-circle top corners and square bottom corners. The path is
 * rebuilt from the view's current size each time.
 */
package com.priretro.ailab

import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider

// Outline with rounded top corners and square bottom corners.
class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val width = view?.width ?: 0
        val height = view?.height ?: 0
        // A view that has not been laid out gets no outline.
        if (width <= 0 || height <= 0) {
            return
        }

        val path = Path().apply {
            moveTo(0f, radius)
            // Sweeping from 180 to 270 degrees draws the top-left arc. For example, radius 8 uses
            // the box 0..16.
            arcTo(RectF(0f, 0f, 2 * radius, 2 * radius), 180f, 90f)
            lineTo(width - radius, 0f)
            arcTo(RectF(width - 2 * radius, 0f, width.toFloat(), 2 * radius), 270f, 90f)
            lineTo(width.toFloat(), height.toFloat())
            lineTo(0f, height.toFloat())
            close()
        }
        try {
            // From API 30, setPath accepts any path. Older releases need setConvexPath, which
            // throws on a non-convex path, so errors are caught and logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outline?.setPath(path)
            } else {
                outline?.setConvexPath(path)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
