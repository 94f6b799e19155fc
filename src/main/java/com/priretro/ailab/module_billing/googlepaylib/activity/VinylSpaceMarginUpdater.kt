/*
 * Runs once before the music cover's first draw and sets the activity's vinyl spacer start margin
 * to 15% of the cover's width.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class VinylSpaceMarginUpdater(
    private val view: View,
    private val activity: BillingFirst2MusicActivity
) : Runnable {

    override fun run() {
        // A zero width leaves the margin unchanged. Example: a cover 400 px wide gives a 60 px
        // margin.
        if (view.width > 0) {
            activity.spaceVinylRecordHelper?.let { space ->
                // 1. 获取 Space 的布局参数（必须是 ConstraintLayout.LayoutParams）
                val params = space.layoutParams as ConstraintLayout.LayoutParams
                // 2. 动态设置起始边距（即距离左侧的间距）
                params.marginStart = (view.width*0.15).toInt()
                // 3. 重新应用到 Space
                space.layoutParams = params
            }
        }
    }

}
