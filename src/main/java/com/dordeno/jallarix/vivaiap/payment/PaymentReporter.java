/*
 * Callback that receives a PayResult; PaymentDispatcher keeps one as its shared static reporter.
 */
package com.dordeno.jallarix.vivaiap.payment;

public interface PaymentReporter {
    void onPayment(PayResult result);
}
