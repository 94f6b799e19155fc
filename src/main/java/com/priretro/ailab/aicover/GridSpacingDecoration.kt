/*
 * Gives each RecyclerView grid cell 5 dp on its right, top and bottom sides, and 5 dp on its left
 * side except in the first row.
 */
package com.priretro.ailab.aicover

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallarix.support.ktx.DensityUtils

internal class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The cast throws if the RecyclerView uses a different layout manager.
        val layoutManager = parent.layoutManager as GridLayoutManager
        val position = parent.getChildAdapterPosition(view)
        val spanCount = layoutManager.spanCount
        outRect.left = DensityUtils.dpToPx(5)
        // position / spanCount is the row index. With spanCount 3, positions 0–2 are row 0 and get
        // no left offset, while position 4 is in row 1 and keeps 5 dp.
        if (position / spanCount == 0) {
            outRect.left = DensityUtils.dpToPx(0)
        }
        outRect.right = DensityUtils.dpToPx(5)
        outRect.top = DensityUtils.dpToPx(5)
        outRect.bottom = DensityUtils.dpToPx(5)
    }
}
