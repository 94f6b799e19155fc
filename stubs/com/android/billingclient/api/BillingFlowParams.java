// Stand-in for Google Play Billing Library (com.android.billingclient:billing-ktx 7.x): only the members the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> productDetailsParamsList;
    private final boolean offerPersonalized;
    private final SubscriptionUpdateParams subscriptionUpdateParams;

    private BillingFlowParams(Builder builder) {
        this.productDetailsParamsList = builder.productDetailsParamsList;
        this.offerPersonalized = builder.offerPersonalized;
        this.subscriptionUpdateParams = builder.subscriptionUpdateParams;
    }

    public List<ProductDetailsParams> getProductDetailsParamsList() { return productDetailsParamsList; }

    public boolean isOfferPersonalized() { return offerPersonalized; }

    public SubscriptionUpdateParams getSubscriptionUpdateParams() { return subscriptionUpdateParams; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        private boolean offerPersonalized;
        private SubscriptionUpdateParams subscriptionUpdateParams;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.productDetailsParamsList = new ArrayList<>(list);
            return this;
        }

        public Builder setIsOfferPersonalized(boolean offerPersonalized) {
            this.offerPersonalized = offerPersonalized;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            this.subscriptionUpdateParams = params;
            return this;
        }

        public BillingFlowParams build() {
            if (productDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;
        private final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public ProductDetails getProductDetails() { return productDetails; }

        public String getOfferToken() { return offerToken; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }

            public Builder setOfferToken(String offerToken) { this.offerToken = offerToken; return this; }

            /**
             * Only a null ProductDetails is rejected here; Play's builder also throws when a
             * subscription product is given no offer token, so a flow built without one passes in
             * this stub but would fail against the library.
             */
            public ProductDetailsParams build() {
                if (productDetails == null) throw new NullPointerException("ProductDetails is required");
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        private final String oldPurchaseToken;
        private final int replacementMode;

        private SubscriptionUpdateParams(String oldPurchaseToken, int replacementMode) {
            this.oldPurchaseToken = oldPurchaseToken;
            this.replacementMode = replacementMode;
        }

        public String getOldPurchaseToken() { return oldPurchaseToken; }

        public int getSubscriptionReplacementMode() { return replacementMode; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String oldPurchaseToken;
            private int replacementMode = ReplacementMode.UNKNOWN_REPLACEMENT_MODE;

            public Builder setOldPurchaseToken(String oldPurchaseToken) { this.oldPurchaseToken = oldPurchaseToken; return this; }

            public Builder setSubscriptionReplacementMode(int replacementMode) { this.replacementMode = replacementMode; return this; }

            /**
             * Builds without any check in this stub; Play's builder throws when neither an old
             * purchase token nor an original external transaction id is set.
             */
            public SubscriptionUpdateParams build() { return new SubscriptionUpdateParams(oldPurchaseToken, replacementMode); }
        }

        public static final class ReplacementMode {
            public static final int UNKNOWN_REPLACEMENT_MODE = 0;
            public static final int WITH_TIME_PRORATION = 1;
            public static final int CHARGE_PRORATED_PRICE = 2;
            public static final int WITHOUT_PRORATION = 3;
            public static final int CHARGE_FULL_PRICE = 5;
            public static final int DEFERRED = 6;

            private ReplacementMode() {}
        }
    }
}
