// Stand-in for Google Play Billing Library (com.android.billingclient:billing-ktx 7.x): only the members the app calls.
// The stand-in's Play Store: a catalogue that prices the products the app asks for, and the
// purchases the account owns. Nothing is ever bought through it; only a test's own call may give
// the account a purchase.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInPlayStore {
    static final String CURRENCY = "USD";
    /** The offer tag that the app looks for to pick a promotional offer. */
    static final String PROMO_TAG = "promo20firsryear";

    private static final List<Purchase> inAppPurchases = new ArrayList<>();
    private static final List<Purchase> subsPurchases = new ArrayList<>();
    private static int setupResponseCode = BillingClient.BillingResponseCode.OK;

    private StandInPlayStore() {}

    /** Tests only: the account owns this purchase from now on. */
    public static synchronized void setPurchaseForTest(String productType, Purchase purchase) {
        (BillingClient.ProductType.SUBS.equals(productType) ? subsPurchases : inAppPurchases).add(purchase);
    }

    /** Tests only: the response code that the next connections end with (OK unless a test sets another). */
    public static synchronized void setSetupResponseForTest(int responseCode) {
        setupResponseCode = responseCode;
    }

    /** Tests only: back to an account that owns nothing, on a store that connects. */
    public static synchronized void resetForTest() {
        inAppPurchases.clear();
        subsPurchases.clear();
        setupResponseCode = BillingClient.BillingResponseCode.OK;
    }

    static synchronized int setupResponseCode() {
        return setupResponseCode;
    }

    static synchronized List<Purchase> purchases(String productType) {
        return new ArrayList<>(BillingClient.ProductType.SUBS.equals(productType) ? subsPurchases : inAppPurchases);
    }

    static synchronized Purchase findPurchase(String purchaseToken) {
        for (Purchase purchase : inAppPurchases) if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        for (Purchase purchase : subsPurchases) if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        return null;
    }

    /** Consuming gives an in-app item up; subscriptions can't be consumed. */
    static synchronized boolean consume(String purchaseToken) {
        Purchase purchase = findPurchase(purchaseToken);
        return purchase != null && inAppPurchases.remove(purchase);
    }

    static List<PurchaseHistoryRecord> history(String productType) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases(productType)) {
            try {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return records;
    }

    static boolean isSubscription(String productId) {
        String id = productId.toLowerCase(Locale.US);
        return id.contains("subscription") || id.contains("weekly") || id.contains("yearly");
    }

    /** The product as the catalogue lists it, or null when it has no product of that id and type. */
    static ProductDetails details(String productId, String productType) {
        if (productId == null || productId.isEmpty()) return null;
        boolean subs = isSubscription(productId);
        if (subs != BillingClient.ProductType.SUBS.equals(productType)) return null;
        if (!subs) {
            long micros = inAppPriceMicros(productId);
            return new ProductDetails(productId, BillingClient.ProductType.INAPP, productId,
                    new ProductDetails.OneTimePurchaseOfferDetails(format(micros), micros, CURRENCY), null);
        }
        String id = productId.toLowerCase(Locale.US);
        boolean weekly = id.contains("weekly");
        String period = weekly ? "P1W" : "P1Y";
        long micros = weekly ? 4_990_000L : 39_990_000L;
        ProductDetails.PricingPhase base = new ProductDetails.PricingPhase(format(micros), micros, CURRENCY, period, 0,
                ProductDetails.RecurrenceMode.INFINITE_RECURRING);
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        if (id.contains("freetrial")) {
            ProductDetails.PricingPhase trial = new ProductDetails.PricingPhase("Free", 0L, CURRENCY, "P3D", 1,
                    ProductDetails.RecurrenceMode.FINITE_RECURRING);
            offers.add(offer(productId, "freetrial", Collections.singletonList("freetrial"), trial, base));
        }
        if (id.contains("promo")) {
            long promoMicros = micros * 8 / 10;
            ProductDetails.PricingPhase promo = new ProductDetails.PricingPhase(format(promoMicros), promoMicros, CURRENCY,
                    period, 1, ProductDetails.RecurrenceMode.FINITE_RECURRING);
            offers.add(offer(productId, "promo", Collections.singletonList(PROMO_TAG), promo, base));
        }
        offers.add(offer(productId, null, Collections.<String>emptyList(), base));
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, productId, null, offers);
    }

    private static ProductDetails.SubscriptionOfferDetails offer(String productId, String offerId, List<String> tags,
                                                                 ProductDetails.PricingPhase... phases) {
        List<ProductDetails.PricingPhase> list = new ArrayList<>();
        Collections.addAll(list, phases);
        String token = productId + ":" + (offerId == null ? "base" : offerId);
        return new ProductDetails.SubscriptionOfferDetails(productId, offerId, token, tags, new ProductDetails.PricingPhases(list));
    }

    /** Credit packs cost 5 cents a credit; any other in-app item 2.99. */
    private static long inAppPriceMicros(String productId) {
        Matcher matcher = Pattern.compile("_(\\d+)_credits").matcher(productId);
        if (matcher.find()) return Long.parseLong(matcher.group(1)) * 50_000L;
        return 2_990_000L;
    }

    static String format(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }
}
