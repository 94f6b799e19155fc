/*
 * Turns store product details into display text on a PurchaseInfo for a subscription page: prices
 * per week or per day, free-trial wording, savings percentages and discounted prices. Both builder
 * methods follow one flow. They pick labels by product id, copy the raw formatted price and its
 * micro-unit amount, then inspect the first offer's first and last pricing phases to choose
 * between trial text and regular price text. Currency symbols carry over by splitting the store
 * price into its leading or trailing non-digit run and attaching it to a newly computed number.
 * applyVcmDiscount relies on the micro amount a builder stored in timestamp.
 */
package app.pricing

import android.content.Context
import app.billing.PurchaseInfo
import sku.SkuDetail
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.VcmGoodsModelResponse
import com.valmenix.module_res.R
import com.android.billingclient.api.ProductDetails.PricingPhase
import java.text.NumberFormat
import java.util.regex.Pattern

object PriceFormatter {

    // Matches the numeric part of a formatted price, e.g. "1,234.56"
    const val NUMBER_REGEX = "\\d+([,|.]*\\d*)*"

    /**
     * Rounds to cents by scaling to hundredths, rounding half up to a whole number and scaling
     * back as a Float, then prints two decimals with the default locale's separator; e.g. 2.346
     * becomes 234.6, then 235, then "2.35". Any exception falls back to the plain Double text.
     */
    fun formatTwoDecimals(value: Double): String {
        return try {
            val rounded = Math.round(100 * value) * 1.0f / 100
            String.format("%.2f", rounded)
        } catch (e: Exception) {
            value.toString()
        }
    }

    /**
     * Same rounding as formatTwoDecimals, starting from a Float input.
     */
    fun formatFloatTwoDecimals(value: Float): String {
        return try {
            val rounded = (Math.round(value * 100f) * 1f) / 100f
            String.format("%.2f", rounded)
        } catch (e: Exception) {
            value.toString()
        }
    }

    /**
     * Builds the display model for the main subscription page, where annual plans are shown as a
     * price per week over 52 weeks and, when a yearly detail is supplied, as a savings percentage
     * against it.
     */
    @JvmStatic
    fun buildSubscriptionDetail(
        details: SkuDetail,
        isFirstInit: Boolean = true,
        context: Context,
        yearly: SkuDetail? = null
    ): PurchaseInfo {
        val purchaseInfo = PurchaseInfo()

        // Ids not listed here leave state and subtitle untouched and go straight to the shared
        // price copying below.
        when (details.id) {
            "319_weekly_subscription_v1",
            "319_weekly_subscription_v2" -> {
                purchaseInfo.state = R.string.weekly
                purchaseInfo.subtitle = details.price
            }

            "319_annually_subscription_freetrial",
            "unlimited_export_yearly",
            "319_annually_subscription_v1",
            "319_annually_subscription_v2" -> {
                purchaseInfo.state = R.string.rythmix_proPage_sku_annual
                // Per-week price from the annual micro amount: 52_000_000 micros is 52.0, divided
                // by 52 gives 1.0, and with a store price of "$52.00" the "$" goes in front to
                // give "$1.00"; a trailing symbol as in "52,00 €" is appended instead, giving
                // "1.00 €" in an English locale.
                val perWeek = details.priceMicros / 1_000_000.0 / 52
                val priceText = if (startsWithSymbol(details.price)) {
                    "${extractCurrencySymbol(details.price)}${formatTwoDecimals(perWeek)}"
                } else {
                    "${formatTwoDecimals(perWeek)}${extractCurrencySymbol(details.price)}"
                }
                context.getString(R.string.week_price).format(priceText)
                purchaseInfo.subtitle = priceText
                if (yearly != null) {
                    val yearlyAmount = yearly.priceMicros / 1_000_000.0
                    // With yearly at 52.0 and perWeek at 1.0, delta is 51.0 and the percentage is
                    // round(51 / 52 * 100) = 98, stored as "98%".
                    val delta = yearlyAmount - perWeek
                    val precent = Math.round((delta / yearlyAmount * 100)).toString() + "%"
                    // The same percentage text fills both subscriptionPeriod and originalPrice.
                    purchaseInfo.subscriptionPeriod =
                        context.getString(R.string.str_sku_price_percentage).format(precent)
                    purchaseInfo.originalPrice =
                        context.getString(R.string.str_sku_price_percentage).format(precent)
                    // Truncates delta to cents toward zero rather than rounding: 51.239 becomes
                    // 5123 hundredths and then 51.23, printed as "51.23".
                    val localizedPrice = (delta * 100).toInt() / 100f
                    purchaseInfo.localizedPrice = String.format("%.2f", localizedPrice)
                }
                // Every id in this branch gets the best-value label in orderId, whether or not a
                // yearly detail was given.
                purchaseInfo.orderId = context.getString(R.string.str_sku_best_value)
            }
        }

        // name and description start as the raw store price and may be overwritten by the phase
        // logic below; timestamp keeps the amount in micro-units, which applyVcmDiscount later
        // reads back as the base price.
        purchaseInfo.name = details.price
        purchaseInfo.description = details.price
        purchaseInfo.timestamp = details.priceMicros

        // Only subscriptions with at least one offer get phase-based text, and only the first
        // offer is inspected.
        if (details.type == "subs" && details.subscriptionOfferDetails != null &&
            details.subscriptionOfferDetails.isNotEmpty() && details.subscriptionOfferDetails[0] != null
        ) {
            val pricingPhases = details.subscriptionOfferDetails[0].pricingPhases
            if (pricingPhases != null && pricingPhases.pricingPhaseList != null && pricingPhases.pricingPhaseList.isNotEmpty()) {
                // The first phase is treated as the introductory one and the last as the regular
                // price; with a single phase both names refer to the same phase.
                val size = pricingPhases.pricingPhaseList.size - 1
                val freeTrial = pricingPhases.pricingPhaseList[0]
                val mainPhase = pricingPhases.pricingPhaseList[size]

                // 2 is the Play Billing recurrence mode for a phase billed a finite number of
                // cycles; a zero price in such a phase is taken here as a free trial.
                if (freeTrial.recurrenceMode == 2) {
                    if (freeTrial.priceAmountMicros == 0L) {
                        // Trial length in days comes from the phase's billing period and feeds
                        // both the trial label and the free-trial-then text built in
                        // applyTrialOffer.
                        purchaseInfo.days = PeriodParser.parseDays(freeTrial.billingPeriod)
                        purchaseInfo.purchaseToken =
                            context.getString(R.string.vip_day_free_trial).format(purchaseInfo.days)
                        purchaseInfo.subscriptionPeriod =
                            context.getString(R.string.vip_day_free_trial).format(purchaseInfo.days)
                        purchaseInfo.errorMessage = context.getString(R.string.str_continue)
                        applyTrialOffer(purchaseInfo, details, context)
                    } else {
                        // A paid introductory phase gets the continue label and a per-period label
                        // of the regular phase's price, chosen by formatPeriodPrice.
                        purchaseInfo.errorMessage = continueButtonText(
                            details.id == "319_weekly_subscription_v1" ||
                                details.id == "319_weekly_subscription_v2",
                            isFirstInit,
                            context
                        )
                        purchaseInfo.name = formatPeriodPrice(details.id, mainPhase.formattedPrice, context)
                        applyMainPhase(purchaseInfo, details, mainPhase, context)
                    }
                } else {
                    purchaseInfo.errorMessage = continueButtonText(
                        details.id == "319_weekly_subscription_v1" ||
                            details.id == "319_weekly_subscription_v2",
                        isFirstInit,
                        context
                    )
                    applyMainPhase(purchaseInfo, details, mainPhase, context)
                }

                // Rewrites the number inside subtitle with localizedPrice so the saving keeps the
                // currency layout of the per-week text: subtitle "$1.00" with localizedPrice
                // "51.00" becomes "$51.00". A null result collapses to "".
                if (purchaseInfo.subtitle.isNotEmpty() && purchaseInfo.localizedPrice.isNotEmpty()) {
                    purchaseInfo.localizedPrice = (replaceNumbersInText(
                        purchaseInfo.subtitle,
                        purchaseInfo.localizedPrice
                    ) ?: "")
                }
            }
        }

        return purchaseInfo
    }

    /**
     * Variant of buildSubscriptionDetail for a simpler page: it also recognizes two promo ids, and
     * its free-trial path sets name to the regular price per period and builds a two-line trial
     * button text.
     */
    @JvmStatic
    fun buildSimpleSubscriptionDetail(
        details: SkuDetail,
        isFirstInit: Boolean = true,
        context: Context
    ): PurchaseInfo {
        val purchaseInfo = PurchaseInfo()

        when (details.id) {
            "319_weekly_subscription_v1",
            "319_weekly_subscription_v2",
            "73_premium_promo_weekly" -> {
                purchaseInfo.state = R.string.weekly
                val perDay = details.priceMicros / 1_000_000.0 / 7
                val priceText = if (startsWithSymbol(details.price)) {
                    "${extractCurrencySymbol(details.price)}${formatTwoDecimals(perDay)}"
                } else {
                    "${formatTwoDecimals(perDay)}${extractCurrencySymbol(details.price)}"
                }
            }

            "73_premium_promo_yearly",
            "319_annually_subscription_freetrial",
            "unlimited_export_yearly",
            "319_annually_subscription_v1",
            "319_annually_subscription_v2" -> {
                purchaseInfo.state = R.string.annually
                val perYearDay = details.priceMicros / 1_000_000.0 / 365
                val priceText = if (startsWithSymbol(details.price)) {
                    "${extractCurrencySymbol(details.price)}${formatTwoDecimals(perYearDay)}"
                } else {
                    "${formatTwoDecimals(perYearDay)}${extractCurrencySymbol(details.price)}"
                }
            }
        }

        purchaseInfo.name = details.price
        purchaseInfo.description = details.price
        purchaseInfo.timestamp = details.priceMicros

        if (details.type == "subs" && details.subscriptionOfferDetails != null &&
            details.subscriptionOfferDetails.isNotEmpty() && details.subscriptionOfferDetails[0] != null
        ) {
            val pricingPhases = details.subscriptionOfferDetails[0].pricingPhases
            if (pricingPhases != null && pricingPhases.pricingPhaseList != null && pricingPhases.pricingPhaseList.isNotEmpty()) {
                val size = pricingPhases.pricingPhaseList.size - 1
                val freeTrial = pricingPhases.pricingPhaseList[0]
                val mainPhase = pricingPhases.pricingPhaseList[size]

                if (freeTrial.recurrenceMode == 2) {
                    if (freeTrial.priceAmountMicros == 0L) {
                        purchaseInfo.days = PeriodParser.parseDays(freeTrial.billingPeriod)
                        purchaseInfo.purchaseToken =
                            context.getString(R.string.vip_day_free_trial).format(purchaseInfo.days)
                        purchaseInfo.subscriptionPeriod =
                            context.getString(R.string.vip_day_free_trial).format(purchaseInfo.days)
                        // In the trial case name shows the regular phase price per period, wrapped
                        // in year_price or week_price by formatPeriodPrice.
                        purchaseInfo.name = formatPeriodPrice(details.id, mainPhase.formattedPrice, context)
                        // Button text is the trial label and the yearly price text joined by a
                        // newline.
                        purchaseInfo.errorMessage = buildTrialButtonText(isFirstInit, context, purchaseInfo, details)
                        applyTrialOffer(purchaseInfo, details, context)
                    } else {
                        purchaseInfo.errorMessage = continueButtonText(
                            details.id == "319_weekly_subscription_v1",
                            isFirstInit,
                            context
                        )
                        purchaseInfo.name = formatPeriodPrice(details.id, mainPhase.formattedPrice, context)
                        // For a paid introductory phase, the listed yearly and weekly ids switch
                        // timestamp and name to the introductory price, so discount math in
                        // applyVcmDiscount starts from that price instead of the regular one.
                        when {
                            details.id == "73_premium_promo_yearly" ||
                                details.id == "319_annually_subscription_v1" ||
                                details.id == "unlimited_export_yearly" ||
                                details.id == "319_annually_subscription_freetrial" -> {
                                val yearlyAmount = freeTrial.priceAmountMicros / 1_000_000.0
                                purchaseInfo.timestamp = freeTrial.priceAmountMicros
                                val perDay = yearlyAmount / 365
                                val priceText = if (startsWithSymbol(details.price)) {
                                    "${extractCurrencySymbol(details.price)}${formatTwoDecimals(perDay)}"
                                } else {
                                    "${formatTwoDecimals(perDay)}${extractCurrencySymbol(details.price)}"
                                }
                                purchaseInfo.name = freeTrial.formattedPrice
                            }
                            // Per-day price of the introductory weekly phase: 3_500_000 micros is
                            // 3.5, divided by 7 gives 0.5, shown as "$0.50" and wrapped in
                            // week_price into skuType.
                            details.id == "73_premium_promo_weekly" ||
                                details.id == "319_weekly_subscription_v1" -> {
                                val perDay = freeTrial.priceAmountMicros / 1_000_000.0 / 7
                                purchaseInfo.timestamp = freeTrial.priceAmountMicros
                                val priceText = if (startsWithSymbol(details.price)) {
                                    "${extractCurrencySymbol(details.price)}${formatTwoDecimals(perDay)}"
                                } else {
                                    "${formatTwoDecimals(perDay)}${extractCurrencySymbol(details.price)}"
                                }
                                purchaseInfo.skuType =
                                    context.getString(R.string.week_price).format(priceText)
                                purchaseInfo.name = freeTrial.formattedPrice
                            }
                        }
                        applyMainPhase(purchaseInfo, details, mainPhase, context)
                    }
                } else {
                    purchaseInfo.errorMessage = continueButtonText(
                        details.id == "319_weekly_subscription_v1",
                        isFirstInit,
                        context
                    )
                    purchaseInfo.name = formatPeriodPrice(details.id, mainPhase.formattedPrice, context)
                    applyMainPhase(purchaseInfo, details, mainPhase, context)
                }

                // Same number substitution as at the end of buildSubscriptionDetail.
                if (purchaseInfo.subtitle.isNotEmpty() && purchaseInfo.localizedPrice.isNotEmpty()) {
                    purchaseInfo.localizedPrice = (replaceNumbersInText(
                        purchaseInfo.subtitle,
                        purchaseInfo.localizedPrice
                    ) ?: "")
                }
            }
        }

        return purchaseInfo
    }

    /**
     * Turns a discount factor into a pre-discount list price by dividing the stored micro amount
     * by the discount: 30_000_000 micros with discount 0.5 gives 60, shown as "$60" when the store
     * price starts with "$". skuType is copied into purchaseToken first, for any discount value.
     */
    fun applyVcmDiscount(
        context: Context,
        detail: PurchaseInfo,
        vcmGoodsModel: VcmGoodsModelResponse.VcmGoodsModel,
        details: SkuDetail?
    ) {
        // Leaves detail untouched when no store detail is available, since the currency symbol
        // comes from it.
        if (details == null) {
            return
        }
        Math.round((1f - vcmGoodsModel.discount) * 100f)
        detail.purchaseToken = detail.skuType
        if (vcmGoodsModel.discount != 0f) {
            // Whole amounts skip the fraction handling; 30_000_000 micros is exactly 30.0, so 30.0
            // % 1 is 0.0.
            val priceText = if (detail.timestamp / 1_000_000.0 % 1 == 0.0) {
                val basePrice = detail.timestamp / 1_000_000.0 * 100
                // The discount is taken as whole hundredths by truncation, e.g. 0.499 becomes 49.
                val discountedPrice = (vcmGoodsModel.discount * 100).toInt()
                val finalPrice = basePrice / discountedPrice
                formatNumberInt(finalPrice.toInt())
            } else {
                // fractional part of the price, kept after the integer division below
                val fraction = Math.round(detail.timestamp / 1_000_000.0 * 100) * 1.0f / 100f % 1f
                // Non-whole amounts divide the amount in cents by the whole-hundredths discount,
                // drop the remainder and add back the original cents: 29.99 with discount 0.5
                // gives 2999 / 50 = 59.98, truncated to 59, plus 0.99, so 59.99, formatted with
                // the default locale's grouping.
                formatNumberFloat(
                    (detail.timestamp / 1_000_000.0 * 100 / (vcmGoodsModel.discount * 100).toInt()).toInt() + fraction
                )
            }
            // Symbol placement follows the store price, by the same rule as
            // combinePriceWithSymbol.
            detail.price = if (startsWithSymbol(details.price)) {
                "${extractCurrencySymbol(details.price)}$priceText"
            } else {
                "$priceText${extractCurrencySymbol(details.price)}"
            }
        }

        // A discount of 0 or 1 blanks orderId and price, so for 1 the price computed above is
        // discarded as well.
        if (vcmGoodsModel.discount == 0f || vcmGoodsModel.discount == 1f) {
            detail.orderId = ""
            detail.price = ""
        }
    }

    private fun formatMicrosAmount(billingPeriod: String, priceAmountMicros: Long): String {
        return formatTwoDecimals(
            divideMicrosByUnits(
                PeriodParser.parseDays(billingPeriod),
                priceAmountMicros
            )
        ).toString()
    }

    /**
     * Takes the run of non-digit characters at the start when the price starts with one, otherwise
     * the run at the end, so "$4.99" gives "$" and "4,99 €" gives " €" including the space; null
     * when that end has no non-digit run, as in "4.99".
     */
    fun extractCurrencySymbol(input: String): String? {
        return if (startsWithSymbol(input)) {
            "^([^\\d]+)".toRegex().find(input)?.value
        } else {
            "([^\\d]+)$".toRegex().find(input)?.value
        }
    }

    private fun extractDigits(str: String): String? {
        if (str.isEmpty()) return null
        return Pattern.compile("[^(0-9).]").matcher(str).replaceAll("").trim()
    }

    /**
     * NumberFormat.getNumberInstance uses the default locale, so separators vary: 1234.5 prints as
     * "1,234.5" in an English locale, and the number instance keeps at most three fraction digits.
     * Any exception falls back to toString.
     */
    fun formatNumberDouble(number: Double): String {
        return try {
            NumberFormat.getNumberInstance().format(number)
        } catch (e: Exception) {
            number.toString()
        }
    }

    /**
     * Float counterpart of formatNumberDouble; the three-digit fraction cap hides Float error, so
     * 59.99f still prints as "59.99".
     */
    fun formatNumberFloat(number: Float): String {
        return try {
            NumberFormat.getNumberInstance().format(number)
        } catch (e: Exception) {
            number.toString()
        }
    }

    /**
     * Int counterpart of formatNumberDouble; only grouping applies, e.g. 1234 prints as "1,234" in
     * an English locale.
     */
    fun formatNumberInt(number: Int): String {
        return try {
            NumberFormat.getNumberInstance().format(number)
        } catch (e: Exception) {
            number.toString()
        }
    }

    /**
     * Long counterpart of formatNumberDouble, with the same locale grouping.
     */
    fun formatNumberLong(number: Long): String {
        return try {
            NumberFormat.getNumberInstance().format(number)
        } catch (e: Exception) {
            number.toString()
        }
    }

    /**
     * Returns null when either argument is null or empty; otherwise every match of NUMBER_REGEX is
     * replaced, so "$4.99 / week" with "1.00" becomes "$1.00 / week", and a text with two numbers
     * gets the replacement twice.
     */
    private fun replaceNumbersInText(inputText: String?, replacement: String?): String? {
        if (inputText.isNullOrEmpty()) return null
        if (replacement.isNullOrEmpty()) return null
        return NUMBER_REGEX.toRegex().replace(inputText, replacement)
    }

    /**
     * True when the first character is not a digit; an empty string gives false, and a leading
     * space counts as a symbol.
     */
    fun startsWithSymbol(input: String): Boolean = "^[^\\d]+".toRegex().containsMatchIn(input)

    /**
     * Divides micros into a currency amount and then by a unit count, truncating to two decimals
     * at each step: 9_990_000 over 4 gives 9.99 and then 2.49. Counts of zero or less return 0.0
     * instead of dividing.
     */
    private fun divideMicrosByUnits(weeks: Int, price: Long): Double {
        if (weeks <= 0) return 0.0
        return java.math.BigDecimal.valueOf(price)
            .divide(
                java.math.BigDecimal.valueOf(1_000_000),
                2,
                java.math.RoundingMode.DOWN
            )
            .divide(
                java.math.BigDecimal.valueOf(weeks.toLong()),
                2,
                java.math.RoundingMode.DOWN
            )
            .toDouble()
    }

    /**
     * Same prefix-or-suffix rule the builders use inline, for callers that already have the number
     * text.
     */
    fun combinePriceWithSymbol(details: SkuDetail, price: String): String {
        return if (startsWithSymbol(details.price)) {
            "${extractCurrencySymbol(details.price)}$price"
        } else {
            "$price${extractCurrencySymbol(details.price)}"
        }
    }

    /**
     * Builds the two-line trial button text: the trial label with the day count, then the try-then
     * text around the store price wrapped in year_price; isFirstInit does not affect it.
     */
    private fun buildTrialButtonText(
        isFirstInit: Boolean,
        context: Context,
        purchaseInfo: PurchaseInfo,
        details: SkuDetail
    ): String {
        val trialText = context.getString(R.string.vip_day_free_trial, purchaseInfo.days.toString())
        val yearPrice = context.getString(R.string.year_price, details.price)
        val thenText = context.getString(R.string.str_subscription_try_then, yearPrice)
        return trialText + "\n" + thenText
    }

    /**
     * Returns the continue label whatever the weekly and first-init flags are.
     */
    private fun continueButtonText(isWeekly: Boolean, isFirstInit: Boolean, context: Context): String {
        return context.getString(R.string.str_continue)
    }

    // Derives the undiscounted price, assuming the phase price is 67% of it
    private fun applyOriginalPrice(context: Context, phase: PricingPhase, purchaseInfo: PurchaseInfo) {
        val amount = phase.priceAmountMicros / 1E6f
        val wholeAmount = amount.toInt() * 1.0f
        val fraction = amount - wholeAmount
        if (amount == wholeAmount) {
            purchaseInfo.price = "%.2f".format((amount / 0.67f).toInt().toFloat())
        } else {
            purchaseInfo.price = "%.2f".format((amount / 0.67f).toInt() + fraction)
        }
        val replaced = replaceNumbersInText(phase.formattedPrice, purchaseInfo.price)
        if (replaced != null) {
            purchaseInfo.price = String.format(context.getString(R.string.year_price), replaced)
        }
    }

    /**
     * Only the two 319 weekly ids use week_price; every other id, including
     * 73_premium_promo_weekly, is wrapped in year_price.
     */
    private fun formatPeriodPrice(id: String, formattedPrice: String?, context: Context): String {
        return if (id != "319_weekly_subscription_v1" && id != "319_weekly_subscription_v2") {
            String.format(context.getString(R.string.year_price), formattedPrice)
        } else {
            String.format(context.getString(R.string.week_price), formattedPrice)
        }
    }

    /**
     * Fills currencyCode with the free-trial-then text built from the day count and store price,
     * and formattedPrice with the try-now label; both builders call it in their free-trial branch.
     */
    private fun applyTrialOffer(purchaseInfo: PurchaseInfo, details: SkuDetail, context: Context) {
        purchaseInfo.currencyCode =
            String.format(context.getString(R.string.free_trail_then), purchaseInfo.days, details.price)
        purchaseInfo.formattedPrice = context.getString(R.string.try_it_now)
    }

    private fun applyMainPhase(
        purchaseInfo: PurchaseInfo,
        details: SkuDetail,
        phase: PricingPhase,
        context: Context
    ) {
        if (details.id != "319_annually_subscription_v1" && details.id != "319_annually_subscription_v2") {
            details.id == "unlimited_export_yearly"
        }
    }
}
