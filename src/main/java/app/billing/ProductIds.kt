/*
 * Holds the store product ids as string constants in the companion object, grouped as consumables,
 * a non-consumable, subscriptions, promos and credit packs. Each instance builds two fresh mutable
 * lists from some of them. Other constants, such as unlockOnce, the promos and credits1000, appear
 * in neither list.
 */
package app.billing

class ProductIds {
    companion object {
        //Consumable Product
        const val unlockOnce = "unlock_once"
        const val consumptionPicExportOnce = "73_consumption_picexportonce"

        //no Consumable Product
        const val unlimitedExportYearly = "unlimited_export_yearly"

        //no consumable subscription
        const val annuallySubscriptionV1 = "319_annually_subscription_v1"
        const val annuallySubscriptionV2 = "319_annually_subscription_v2"

        /**
         * BillingManager.hasFreeTrial matches this same string literal, so the two must be changed
         * together.
         */
        const val annuallySubscriptionFreeTrial = "319_annually_subscription_freetrial"
        const val weeklySubscriptionV1 = "319_weekly_subscription_v1"
        const val weeklySubscriptionV2 = "319_weekly_subscription_v2"

        const val premiumPromoYearly = "73_premium_promo_yearly"
        const val premiumPromoWeekly = "73_premium_promo_weekly"

        const val credits30 = "319_30_credits_v2"
        const val credits100 = "319_100_credits_v2"
        const val credits200 = "319_200_credits_v2"
        const val credits500 = "319_500_credits_v2"
        const val credits1200 = "319_1200_credits_v2"
        const val credits1000 = "319_1000_credits"
    }

    /**
     * Built again for each ProductIds instance, so adding to one instance's list does not change
     * another's.
     */
    val subscriptionIds = mutableListOf<String>().apply {
        add(annuallySubscriptionV1)
        add(annuallySubscriptionV2)
        add(annuallySubscriptionFreeTrial)
        add(weeklySubscriptionV1)
        add(weeklySubscriptionV2)
    }

    val creditIds   = mutableListOf<String>().apply {
        add(credits30)
        add(credits100)
        add(credits200)
        add(credits500)
        add(credits1200)
    }
}
