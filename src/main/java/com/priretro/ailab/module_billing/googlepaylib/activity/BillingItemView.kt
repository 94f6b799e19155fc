/*
 * Renders one purchasable item as a card inflated from item_goods_layout, with title, optional
 * label, price, tag and free-trial line. init binds the child views, writes a formatted default
 * price and sizes the tag container. setData then overwrites the texts from a PurchaseInfo.
 * setSelect switches the checked state and text colours. adjustItemHeight is an optional compact
 * mode that callers may apply to shrink the card.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.billing.PurchaseInfo
import com.jallarix.support.ktx.dp
import com.priretro.ailab.module_billing.R

class BillingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var titleView: TextView
    private var tagView: TextView
    private var labelView: TextView
    private var realPriceView: TextView
    private var priceTipView: TextView
    private var itemLayout: ConstraintLayout
    private var radioButton: RadioButton

    private var tagLayout:RelativeLayout
    private var freeView:TextView
    private var layoutItem:ConstraintLayout

    /**
     * Mirrors the last value passed to setSelect; outside code can read it, but only setSelect
     * writes it.
     */
    var selected = false
        private set

    private  var upgrade = false
    init {

        LayoutInflater.from(context).inflate(
            com.priretro.ailab.module_billing.R.layout.item_goods_layout, this, true
        )

        titleView = findViewById(R.id.tv_title)
        tagView = findViewById(R.id.tv_tag)
        labelView = findViewById(R.id.tv_label)
        realPriceView = findViewById(R.id.tv_real_price)
        priceTipView = findViewById(R.id.tvPriceTip)
        itemLayout = findViewById(R.id.cl_item)
        radioButton = findViewById(R.id.rbSelect)

        // This formatted year price stays on screen unless setData later receives a non-empty
        // subtitle.
        realPriceView.text =
            String.format(context.getString(com.valmenix.module_res.R.string.year_price), "$39.99")
        tagLayout = findViewById(R.id.layoutTag);
        freeView = findViewById(R.id.tvFree);
        layoutItem = findViewById(R.id.layoutItem);
        // Runs with the tag text from the layout, so the container width matches that initial
        // text.
        updateTagWidth()
    }

    // Sizes the tag container to the measured tag text plus horizontal padding.
    fun updateTagWidth() {
        // Zero-size UNSPECIFIED specs let tagView report its natural text size with no parent
        // limit.
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        tagView.measure(widthMeasureSpec, heightMeasureSpec)
        val width = tagView.measuredWidth
        val height = tagView.measuredHeight
        val params = tagLayout.layoutParams
        // Adds 8.dp on each side; for example, a measured width of 60 with 8.dp equal to 16 gives
        // 60 + 32 = 92.
        params.width = width + 8.dp * 2
    }


    /**
     * Hides the guideline, fixes the card at 68.dp and zeroes layoutItem's vertical margins; each
     * params object is assigned back so the view lays out again.
     */
    fun adjustItemHeight() {
        findViewById<View>(R.id.guideline).visibility = View.GONE
        val params = itemLayout.layoutParams
        params.height = 68.dp
        itemLayout.layoutParams = params
        // The cast holds only while layoutItem's parent in the layout is a ConstraintLayout; any
        // other parent throws ClassCastException.
        val layoutItemParams = layoutItem.layoutParams as ConstraintLayout.LayoutParams
        layoutItemParams.topMargin = 0
        layoutItemParams.bottomMargin = 0
        layoutItem.layoutParams = layoutItemParams
    }

    fun setData(detail: PurchaseInfo, upgrade: Boolean = false, isYear: Boolean) {
        this.upgrade = upgrade
        // Only true applies the green background, and nothing in this method resets it.
        if (upgrade) {
            itemLayout.setBackgroundResource(com.priretro.ailab.module_billing.R.drawable.bg_goods_select_green)
        }

        // detail.state is used as a string resource id, so it must name an existing string.
        titleView.text = context.getString(detail.state)
        // TextUtils.isEmpty treats null and "" alike, so either one hides the label.
        if (TextUtils.isEmpty(detail.purchaseToken)) {
            labelView.visibility = View.GONE
        } else {
            labelView.visibility = View.VISIBLE
            labelView.text = detail.purchaseToken
        }
        if (!TextUtils.isEmpty(detail.subtitle)) {
            realPriceView.text = detail.subtitle
        }
        // A positive day count shows the trial line, with the count formatted into
        // vip_day_free_trial (days = 3 passes "3"); zero or negative hides it.
        if (detail.days > 0) {
            freeView.visibility = View.VISIBLE
            freeView.text =
                context.getString(com.priretro.ailab.module_billing.R.string.vip_day_free_trial,detail.days.toString())
        } else {
            freeView.visibility = View.GONE
        }

    }

    /**
     * Sets layoutItem's selected state for any state-based background, checks the radio button,
     * and turns four texts white or w60; freeView and tagView keep their colours.
     */
    fun setSelect(select: Boolean) {
        selected = select
        layoutItem.setSelected(select)
        radioButton.setChecked(select)
        if (select) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
            labelView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
            realPriceView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
            priceTipView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_white))
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_w60))
            labelView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_w60))
            realPriceView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_w60))
            priceTipView.setTextColor(ContextCompat.getColor(context, R.color.rm_color_w60))
        }
    }

}
