package app.payment.client;

/**
 * <pre>
 *     desc   : 支付相关的额外键
 * </pre>
 */
public class PaymentExtraKeys {
    /**
     * 订单ID
     */
    public static final String KEY_ORDER_ID = "payment_order_id";

    /**
     * Readers and writers of this extra must use this same constant.
     */
    public static final String KEY_IS_NEW = "payment_is_new";
}
