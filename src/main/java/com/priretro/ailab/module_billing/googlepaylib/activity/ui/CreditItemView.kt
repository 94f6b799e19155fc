/*
 * Shows one purchasable credit pack: the constructor inflates the row layout and caches its child
 * views, then setData fills them from a SkuDetail. The product id picks the credit count, the
 * logo, the tip text and the tip colour. The tip shows the price of a single credit, derived from
 * the micro-unit amount and shortened by formatPrice. The views are exposed read-only, so callers
 * can inspect or style them, but only this class replaces them.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.pricing.PriceFormatter
import sku.SkuDetail
import com.priretro.ailab.module_billing.R
import java.util.Locale

class CreditItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Each of these is bound once in init, from the inflated layout, so every id must exist there.
     */
    var pointsText: TextView
        private set
    var priceText: TextView
        private set
    var logoIcon: ImageView
        private set
    var tipText: TextView
        private set
    var planIcon: ImageView
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.item_credit_layout, this, true)
        pointsText = findViewById(R.id.tvCreditPoint)
        priceText = findViewById(R.id.tvCreditPrice)
        planIcon = findViewById(R.id.ivPlan)
        tipText = findViewById(R.id.tvCreditPointTip)
        logoIcon = findViewById(R.id.ivCredit)
    }

    // Rounds to two decimals, drops a zero fraction and a trailing zero in the second decimal place
    fun formatPrice(price: Float): String {
        val rounded = String.format(Locale.ENGLISH, "%.2f", price).toDouble()
        val priceInt = rounded.toInt()

        // Whole results drop the fraction entirely: 2.999 becomes "3.00", then 3.0, which equals
        // 3, so "3" is returned.
        if (rounded == priceInt.toDouble()) {
            return priceInt.toString()
        }
        // Double.toString drops trailing zeros itself, so 0.5 formats as "0.50", then 0.5, then
        // "0.5"; 0.3333 ends as "0.33".
        val roundedText: String = rounded.toString()

        val index = roundedText.indexOf(".")
        return if (index != -1 && roundedText.length > index + 2 && roundedText[index + 2] == '0') {
            roundedText.substring(0, index + 2)
        } else roundedText
    }

    /**
     * A null detail clears the price text and skips every other update. A product id not listed
     * below also leaves the points, tip and logo views showing whatever they held before. The plan
     * badge visibility is applied in every case.
     */
    fun setData(detail: SkuDetail?, showPlan: Boolean = false) {
        priceText.text = detail?.formattedPrice()
        // Missing amounts fall back to zero, though the per-credit branches only run when detail
        // is non-null.
        val priceAmount = detail?.priceAmountMicros() ?: 0L
        val productId = detail?.productId()
        if (detail != null) {
            productId?.let {
                when (it) {
                    "319_30_credits_v2" -> {
                        pointsText.text = "+30"
                        // Micro units divided by 1,000,000, then by the pack size, give the price
                        // of one credit: 9,990,000 / 1,000,000 / 30 = 0.333, which formatPrice
                        // turns into "0.33" before it is combined with the currency symbol.
                        var unitPrice: Float = priceAmount * 1.0f / 1000000 / 30
                        val priceTip: String = formatPrice(unitPrice)
                        tipText.text = context.getString(
                            R.string.rythmix_str_credit_per_tip,
                            PriceFormatter.combinePriceWithSymbol(detail, priceTip)
                        )
                        logoIcon.setImageResource(R.drawable.icon_credit_logo_buy)
                        tipText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.rm_color_w40
                            )
                        )
                    }

                    "319_100_credits_v2" -> {
                        pointsText.text = "+100"
                        var unitPrice: Float = priceAmount * 1.0f / 1000000 / 100
                        val priceTip: String = formatPrice(unitPrice)
                        tipText.text = context.getString(
                            R.string.rythmix_str_credit_per_tip,
                            PriceFormatter.combinePriceWithSymbol(detail, priceTip)
                        )
                        logoIcon.setImageResource(R.drawable.icon_credit_logo_buy2)
                        tipText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.rm_color_w40
                            )
                        )
                    }

                    "319_200_credits_v2" -> {
                        pointsText.text = "+200"
                        var unitPrice: Float = priceAmount * 1.0f / 1000000 / 200
                        val priceTip: String = formatPrice(unitPrice)
                        tipText.text = context.getString(
                            R.string.rythmix_str_credit_per_tip,
                            PriceFormatter.combinePriceWithSymbol(detail, priceTip)
                        )
                        logoIcon.setImageResource(R.drawable.icon_credit_logo_buy3)
                        tipText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.rm_color_w40
                            )
                        )
                    }

                    "319_500_credits_v2" -> {
                        pointsText.text = "+500"
                        var unitPrice: Float = priceAmount * 1.0f / 1000000 / 500
                        val priceTip: String = formatPrice(unitPrice)
                        tipText.text = context.getString(
                            R.string.rythmix_str_credit_per_tip,
                            PriceFormatter.combinePriceWithSymbol(detail, priceTip)
                        )
                        logoIcon.setImageResource(R.drawable.icon_credit_logo_buy4)
                        tipText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.rm_color_w40
                            )
                        )
                    }

                    "319_1200_credits_v2" -> {
                        pointsText.text = "+1200"
                        var unitPrice: Float = priceAmount * 1.0f / 1000000 / 1200
                        val priceTip: String = formatPrice(unitPrice)
                        // Only the 1200 pack uses the tip_only string and the brighter w80 colour;
                        // the other four packs share one string and w40.
                        tipText.text = context.getString(
                            R.string.rythmix_str_credit_per_tip_only,
                            PriceFormatter.combinePriceWithSymbol(detail, priceTip)
                        )
                        logoIcon.setImageResource(R.drawable.icon_credit_logo_buy5)
                        tipText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.rm_color_w80
                            )
                        )
                    }
                }
            }
        }
        if (showPlan) {
            planIcon.visibility = View.VISIBLE
        } else {
            planIcon.visibility = View.GONE
        }
    }
}
