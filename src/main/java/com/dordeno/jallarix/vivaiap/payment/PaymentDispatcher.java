/*
 * Defines the abstract payment entry point: checking whether a product can be paid for, starting a
 * payment, signalling finish, and wiring a CofferMessage and an IapContextHolder.
 * PaymentDispatcherBuilder collects those collaborators plus a PaymentReporter, and build()
 * creates a DefaultPaymentDispatcher and passes each one to it. The reporter is stored in a static
 * field, so the whole process shares a single reporter across all dispatcher instances. The nested
 * Payment annotation holds the action and key strings used with payments.
 */
package com.dordeno.jallarix.vivaiap.payment;

import android.content.Context;

import com.dordeno.jallarix.vivaiap.base.CofferMessage;

import iapcontext.IapContextHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支付接口 *
 */

public abstract class PaymentDispatcher {

    public abstract boolean canPay(String productId);

    public abstract void startPay(Context context, PayParam param, InformerPayResult informer);

    public abstract void notifyFinish(String productId);

    public abstract void setCofferMessage(CofferMessage message);

    public abstract void setCallback(IapContextHolder value);

    public static class PaymentDispatcherBuilder {
        public IapContextHolder callback;
        public CofferMessage cofferMessage;
        public PaymentReporter reporter;

        public PaymentDispatcherBuilder(IapContextHolder callback) {
            this.callback = callback;
        }

        public PaymentDispatcherBuilder cofferMessage(CofferMessage cofferMessage) {
            this.cofferMessage = cofferMessage;
            return this;
        }

        public PaymentDispatcherBuilder reporter(PaymentReporter value) {
            this.reporter = value;
            return this;
        }


        /**
         * Values that were never set reach the setters as null, and the builder does not check
         * them.
         */
        public PaymentDispatcher build() {
            PaymentDispatcher instance = new DefaultPaymentDispatcher();
            instance.setCofferMessage(cofferMessage);
            instance.setCallback(callback);
            instance.setReporter(reporter);
            return instance;
        }
    }

    /**
     * A static field, so calling setReporter on any instance, including through build(), replaces
     * the reporter for every dispatcher.
     */
    public static PaymentReporter reporter;

    public static PaymentReporter getReporter() {
        return reporter;
    }

    public void setReporter(PaymentReporter reporter) {
        PaymentDispatcher.reporter = reporter;
    }

    /**
     * SOURCE retention drops the annotation after compilation, but its String fields remain
     * compile-time constants that other code can use.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Payment {
        String PAY_RESULT_ACTION = "payment_pay_result";
        String RESULT_FILTER_ACTION = "com.dordeno.jallarix.vivaiap.payment.result.filter";
        String BUY_INTENT_ACTION = "payment_buy_intent";
        String PARAM_EVENT_JSON_KEY = "param_event_json_str";
        String FINISH_FILTER_ACTION = "com.dordeno.jallarix.vivaiap.payment.finish.filter";
    }
}
