/*
 * Takes a payment result with its order id and exposes that order id and a JSON object.
 */
package com.dordeno.jallarix.vivaiap.payment;

import org.json.JSONObject;

/**
 * 支付结果通知器 *
 */

public interface InformerPayResult {
    void onPayResult(PayResult payResult, String orderId);

    String getOrderId();

    JSONObject getJsonData();
}
