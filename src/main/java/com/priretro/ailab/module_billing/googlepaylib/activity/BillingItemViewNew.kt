/*
 * Alternative item card inflated from item_goods_layout_new. init binds the views and writes a
 * formatted default price. setData fills the title, price and two-line tag from a PurchaseInfo.
 * setSelect shows or hides a highlight view and swaps the tag background.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.billing.PurchaseInfo
import com.priretro.ailab.module_billing.R

class BillingItemViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var titleView: TextView
    private var tagView: TextView
    private var realPriceView: TextView
    private var itemLayout: ConstraintLayout
    private var lightSelectView: View

    var selected = false
        private set

    init {

        LayoutInflater.from(context).inflate(
            com.priretro.ailab.module_billing.R.layout.item_goods_layout_new, this, true
        )

        titleView = findViewById(R.id.tv_title)
        tagView = findViewById(R.id.tv_label)
        realPriceView = findViewById(R.id.tv_real_price)
        itemLayout = findViewById(R.id.cl_item)
        lightSelectView = findViewById(R.id.light_select_high)
        realPriceView.text =
            String.format(context.getString(com.valmenix.module_res.R.string.year_price), "$39.99")
    }

    fun setData(detail: PurchaseInfo) {
        // detail.type is read as a string resource id for the title.
        titleView.text = context.getString(detail.type)
        if (!TextUtils.isEmpty(detail.description)) {
            realPriceView.text = detail.description
            // Shrinks text as the description grows: lengths 6–10 get 16, 11–13 get 14, and 14 or
            // more get 12, in TextView's default sp units. Under 6 characters, the current size is
            // kept, including one set by an earlier call.
            if (detail.description.length in 11..13) {
                realPriceView.textSize = 14F
            } else if (detail.description.length >= 14) {
                realPriceView.textSize = 12F
            } else if (detail.description.length in 6..10) {
                realPriceView.textSize = 16F
            }
        }
        // With a period present the tag shows subtitle and period on two lines; otherwise it shows
        // the subtitle alone.
        if (!TextUtils.isEmpty(detail.subscriptionPeriod)) {
            tagView.text = "${detail.subtitle}\n${detail.subscriptionPeriod}"
        } else {
            tagView.text = detail.subtitle
        }
    }

    fun setSelect(select: Boolean) {
        selected = select
        itemLayout.setSelected(select)
        if (select) {
            lightSelectView.visibility = View.VISIBLE
            tagView.setBackgroundResource(com.priretro.ailab.module_billing.R.drawable.bg_good_item_label)
        } else {
            lightSelectView.visibility = View.GONE
            tagView.setBackgroundResource(com.priretro.ailab.module_billing.R.drawable.bg_good_item_label_unselect)
        }
    }

}
