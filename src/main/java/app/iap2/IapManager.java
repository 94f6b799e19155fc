/*
 * Builds and wires the in-app purchase components from a subclass-supplied IapProvider and exposes
 * them to UI code through final methods. The constructor calls initDispatchers, which gets the
 * provider from createProvider. It then builds the warehouse, the coffer listener and the payment
 * dispatcher in that order, because the coffer takes the warehouse receivers and payment takes the
 * coffer message.
 */
package app.iap2;

import android.content.Context;

import com.dordeno.jallarix.vivaiap.base.CofferMessage;
import com.dordeno.jallarix.vivaiap.payment.InformerPayResult;
import com.dordeno.jallarix.vivaiap.payment.PayParam;
import com.dordeno.jallarix.vivaiap.payment.PaymentDispatcher;
import com.dordeno.jallarix.vivaiap.warehouse.AppraiserWrapper;
import com.dordeno.jallarix.vivaiap.warehouse.ProviderRes;
import com.dordeno.jallarix.vivaiap.warehouse.WarehouseDispatcher;

import app.coffer.CofferListener;
import product.Product;

public abstract class IapManager<T extends Product, R extends Product> {

    public IapProvider<T, R> provider;

    public WarehouseDispatcher<T, R> warehouse;

    public CofferListener<T, R> coffer;

    public PaymentDispatcher payment;

    public IapManager() {
        // createProvider is an overridable method called from the base constructor. It runs before
        // the subclass's own field initializers and constructor body, so it must not depend on
        // subclass fields set there.
        initDispatchers();
    }

    /**
     * Each dispatcher is built only while its field is null. Calling this again replaces provider
     * but keeps the existing warehouse, coffer and payment.
     */
    public final void initDispatchers() {
        provider = createProvider();
        if (provider == null) {
            throw new IllegalStateException("IapProvider can't be null");
        }

        //创建仓库组件
        if (warehouse == null) {
            warehouse = new WarehouseDispatcher.DispatcherBuilder<T, R>(provider.createAppraiser())
                    .setReporter(provider.createWarehouseReporter())
                    .build();
        }

        //创建取货组件
        if (coffer == null) {
            // Needs warehouse already built, since both receivers come from it.
            coffer = new CofferListener.Builder<T, R>()
                    .setPrimaryRequester(provider.createProductRequester())
                    .setSecondaryRequester(provider.createResultRequester())
                    .setSecondaryReceiver(warehouse.getSecondaryReceiver())
                    .setPrimaryReceiver(warehouse.getPrimaryReceiver())
                    .setReporter(provider.createCofferReporter())
                    .build();
        }

        //创建支付组件
        if (payment == null) {
            // Needs coffer already built, since its message is passed in here.
            payment = new PaymentDispatcher.PaymentDispatcherBuilder(provider.createStatsReporter())
                    .cofferMessage(coffer.getMessage())
                    .reporter(provider.createPaymentReporter())
                    .build();
        }
    }

    /**
     * 创建IapProvider，初始化该模块的必要依赖对象
     */
    public abstract IapProvider<T, R> createProvider();

    /*
     * -------------------------------- API --------------------------------
     * 供UI层调用
     * */

    /**
     * 获取商品评估器
     */
    public final AppraiserWrapper getAppraiser() {
        return warehouse.getAppraiserWrapper();
    }

    /**
     * 获取商品支付消息通知器
     */
    public final CofferMessage getCofferMessage() {
        return coffer.getMessage();
    }

    /**
     * 获取商品数据
     */
    public final ProviderRes<T> getProductRes() {
        return warehouse.getPrimaryProviderRes();
    }

    public final ProviderRes<R> getResultRes() {
        return warehouse.getSecondaryProviderRes();
    }

    /**
     * 判断指定商品能否支付
     */
    public final boolean isPurchased(String productId) {
        // Returns whatever payment.canPay reports for the id; no separate ownership check happens
        // here.
        return payment.canPay(productId);
    }

    /**
     * 支付商品
     */
    public final void pay(Context context, PayParam param, InformerPayResult result) {
        payment.startPay(context, param, result);
    }

    /**
     * 通知支付完成，取货
     */
    public final void consume(String productId) {
        // Forwards the product id to payment.notifyFinish.
        payment.notifyFinish(productId);
    }
}
