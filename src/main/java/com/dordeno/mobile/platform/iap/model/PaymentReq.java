package com.dordeno.mobile.platform.iap.model;

/**
 * A paid order for the server to consume (order/consume).
 */
public class PaymentReq {
    public String payType;
    public String token;
    public Order order;
    public String countryCode;
    public String msgTag;
    public String vcgProductId;
    public String vcgUserId;
    public String vcgToken;

    /** The store's order as it was bought. */
    public static class Order {
        public String signature;
        public String originalJson;
        public String revenue;
        public String currency;
        public String extra;
    }
}
