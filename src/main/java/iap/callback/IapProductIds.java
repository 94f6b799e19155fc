/*
 * Holds one product key string used to identify a purchase.
 */
package iap.callback;

public final class IapProductIds {
    public static final String domesticVipPurchaseKey = "domestic_purchase_vip";
}
