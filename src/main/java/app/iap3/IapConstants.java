/*
 * Holds the analytics event names for in-app purchase flows, covering connection state, purchase
 * and SKU query results, pay and consume results, subscription views and clicks, and paid
 * templates.
 */
package app.iap3;

import org.jetbrains.annotations.NotNull;

/**
 * IAP 相关的统计事件名。
 */
public final class IapConstants {
    public static final @NotNull String GP_CONNECT_STATE_EVENT = "Dev_Iap_GP_Connect_State";
    public static final @NotNull String PURCHASE_QUERY_RESULT_EVENT = "Dev_Iap_Purchase_Query_Result";
    public static final @NotNull String SKU_QUERY_RESULT_EVENT = "Dev_Iap_Sku_Query_Result";
    public static final @NotNull String PAY_RESULT_EVENT = "Dev_Iap_Pay_Result";
    public static final @NotNull String SUBSCRIPTION_VIEWS_EVENT = "subscription_views";
    public static final @NotNull String SUBSCRIPTION_CLICKS_EVENT = "subscription_clicks";
    public static final @NotNull String TEMPLATE_HAVE_PAID_EVENT = "Dev_Iap_Template_Have_Paid";
    public static final @NotNull String CONSUME_PURCHASE_RESULT_EVENT = "Dev_Iap_Consume_Purchase_Result";

    /**
     * Every member is a static constant, yet this shared instance also lets code reach the class
     * through INSTANCE.
     */
    public static final @NotNull IapConstants INSTANCE = new IapConstants();
}
