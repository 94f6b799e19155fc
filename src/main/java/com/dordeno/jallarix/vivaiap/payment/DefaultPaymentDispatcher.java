package com.dordeno.jallarix.vivaiap.payment;

import android.content.Context;
import android.text.TextUtils;

import com.dordeno.jallarix.vivaiap.base.CofferMessage;

import iapcontext.IapContextHolder;

/**
 * The payment component that PaymentDispatcherBuilder builds. It has no pay channel of its own, so
 * a payment it is asked for ends failed (told to the informer and the reporter); a finished
 * payment has the coffer fetch the goods.
 */
public class DefaultPaymentDispatcher extends PaymentDispatcher {

    public CofferMessage cofferMessage;
    public IapContextHolder callback;

    @Override
    public boolean canPay(String productId) {
        return false;
    }

    @Override
    public void startPay(Context context, PayParam param, InformerPayResult informer) {
        PayResult result = new PayResult(false, param == null ? null : param.getProductId(), "no pay channel");
        if (informer != null) {
            informer.onPayResult(result, informer.getOrderId());
        }
        if (getReporter() != null) {
            getReporter().onPayment(result);
        }
    }

    @Override
    public void notifyFinish(String productId) {
        if (cofferMessage != null && !TextUtils.isEmpty(productId)) {
            cofferMessage.onSuccess();
        }
    }

    @Override
    public void setCofferMessage(CofferMessage message) {
        this.cofferMessage = message;
    }

    @Override
    public void setCallback(IapContextHolder value) {
        this.callback = value;
    }
}
