/*
 * Sends Google Play purchases to the vip perform endpoint and turns the reply into PurchaseBeans.
 * checkPurchaseOrders chains the steps: fetch the advertising ID, buildOrderCheckRequest,
 * postPerformVip, toErrorResponse for any error so far, then handleVipPerformResult. A reply that
 * carries a list overwrites the shared BillingManager state (subscribed flag, purchase time, bean
 * list) and records the latest end time. Replies without a list leave that state untouched.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import android.text.TextUtils;
import android.util.Log;

import com.priretro.ailab.module_billing.googlepaylib.bean.PurchaseBean;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.valmenix.zoo.base.config.AppConfigManager;
import com.dordeno.jallarix.common.userbehaviorutils.FireBaseUserBehaviorLog;

import sku.SkuDetail;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.billing.BillingManager;
import app.billing2.PurchaseUtils;
import app.global.AppEnv;
import analytics2.EventHelper;

import billingapi.BillingErrorTransformer;

public class BillingOrderChecker {

    /**
     * Builds one GooglePlayOrder per purchase, tagged with the advertising, AppsFlyer and Firebase
     * IDs. A null or empty adId throws code -10002 before any purchase is read.
     */
    public static BillingOrderVipPerform buildOrderCheckRequest(List<Purchase> purchases, String adId)
            throws Exception {
        Log.d("GPBillingClient","------------postOrderToCheck------adId---"+adId);
        if (TextUtils.isEmpty(adId)){
            throw new BillingDevErrorException(-10002, "");
        }
        List<BillingOrderVipPerform.GooglePlayOrder> orders = new ArrayList<>();
        for (Purchase purchase : purchases) {

            List<SkuDetail> skuDetails = BillingManager.INSTANCE.getSkuDetails();
            Log.i("GPBillingClient", "postOrderToCheck: " + skuDetails.size());
            // find the cached sku matching the purchase's first product
            SkuDetail skuDetail = null;
            for (SkuDetail detail : skuDetails) {
                // Only the first product of each purchase is matched. A purchase with an empty
                // product list throws here, and checkPurchaseOrders maps that to code -10001.
                if (detail.getProductId().equals(purchase.getProducts().get(0))) {
                    skuDetail = detail;
                    break;
                }
            }
            BillingOrderVipPerform.GooglePlayOrder order = new BillingOrderVipPerform.GooglePlayOrder();
            order.originalJson = purchase.getOriginalJson();
            order.signature = purchase.getSignature();
            order.advertisingId = adId;
            order.appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(AppEnv.INSTANCE.getRequiredApplication());
            order.firebaseId = FireBaseUserBehaviorLog.firebaseAppInstanceId;
            // The order is added before currency and revenue are set, which works because the list
            // holds the same object. With no matching SkuDetail, both stay null.
            orders.add(order);
            if (skuDetail != null) {
                order.currency = skuDetail.getCurrency();
                // Revenue is the getPriceMicros value as a decimal string, e.g. 4990000 becomes
                // "4990000".
                order.revenue  = Long.toString(skuDetail.getPriceMicros());
            }
        }
        Log.d("GPBillingClient","------------postOrderToCheck------orders---"+orders.size());
        // Every purchase adds one order, so this fires only for an empty purchases list;
        // handleVipPerformResult then returns an empty list.
        if (orders.isEmpty()) {
            throw new BillingDevErrorException(-10003, "");
        }

        BillingOrderVipPerform requestPerform = new BillingOrderVipPerform();
        requestPerform.payType = 12;
        requestPerform.googlePlayOrderBos = new BillingOrderVipPerform.GooglePlayOrder[orders.size()];
        for (int i = 0; i < orders.size(); ++i) {
            requestPerform.googlePlayOrderBos[i] = orders.get(i);
        }
        String abId = AppConfigManager.INSTANCE.getAbId();
        String registerTime = AppConfigManager.INSTANCE.getRegisterTime();

        // extend is sent only when both values are non-empty; otherwise it stays null.
        if (!abId.isEmpty() && !registerTime.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("abGroupId", abId);
            jsonObject.put("abInClassTime", registerTime);
            requestPerform.extend = jsonObject.toString();
        }
        return requestPerform;
    }


    /**
     * Keeps the code of a BillingDevErrorException such as -10002 and uses -10001 for any other
     * throwable. data stays null, so handleVipPerformResult falls back to local beans, or to an
     * empty list for -10003.
     */
    public static BillingVipPerformResponse toErrorResponse(Throwable e) throws Exception {
        BillingVipPerformResponse response = new BillingVipPerformResponse();
        if (e instanceof BillingDevErrorException) {
            response.code = ((BillingDevErrorException) e).getErrCode();
        } else {
            response.code = -10001;
        }
        response.success = false;
        return response;
    }




    public static List<PurchaseBean> handleVipPerformResult(List<Purchase> purchases,
                                                            BillingVipPerformResponse response) throws Exception {

        HashMap<String, String> map = new HashMap<>();
        map.put("success",String.valueOf(response.success));
        map.put("code",String.valueOf(response.code));
        map.put("message",String.valueOf(response.message));
        // Failure code 1006038 or -10003 returns an empty list without touching BillingManager.
        // Other failures continue to the null-data check below.
        if (!response.success) {
            if (response.code == 1006038 || response.code == -10003 ) {
                EventHelper.logEvent("Vip_Order_Check", map);
                return new ArrayList<>(0);
            }
        }
        // Catches a reply without a list, including every toErrorResponse result whose code is
        // neither -10003 nor 1006038. Beans are then built from the local purchases and
        // BillingManager state is not changed.
        if (response.data == null || response.data.list == null) {
            map.put("message", "billingVipPerformResponse.data.list == null");
            EventHelper.logEvent("Vip_Order_Check", map);
            return PurchaseUtils.toPurchaseBeans(purchases);
        }else {
            Log.d("GPBillingClient","------------postOrderToCheck-------billingVipPerformResponse.data.list---"+response.data.list.size());
        }


        List<PurchaseBean> purchaseBeans = new ArrayList<>();
        // Takes the maximum over every non-null entry, including ones the next filter drops. It
        // stays 0 when the list has no non-null entries.
        long maxEndTime = 0;
        for (BillingVipPerformResponse.BillingPurchaseInfo billingPurchaseInfo : response.data.list) {
            if (billingPurchaseInfo == null) {
                continue;
            }
            if (billingPurchaseInfo.endTime > maxEndTime) {
                maxEndTime = billingPurchaseInfo.endTime;
            }
            // skip orders that neither renew nor are still running
            if (!(billingPurchaseInfo.autoRenewStatus || billingPurchaseInfo.endTime > response.data.systemDate)) {
                continue;
            }
            // An orderStatus of 4 still yields a bean; the bean is only marked invalid.
            boolean isValid = billingPurchaseInfo.orderStatus != 4;
            PurchaseBean newPurchase = new PurchaseBean();
            newPurchase.setEndTimestamp(billingPurchaseInfo.endTime);
            newPurchase.setAutoRenewing(billingPurchaseInfo.autoRenewStatus);
            newPurchase.setTrialPeriod(billingPurchaseInfo.isTrialPeriod);
            newPurchase.setOrderId(billingPurchaseInfo.originalOrderId);
            newPurchase.setId(billingPurchaseInfo.productId);
            newPurchase.setValid(isValid);
            PurchaseUtils.copyPurchaseState(purchases, billingPurchaseInfo, newPurchase);
            purchaseBeans.add(newPurchase);
        }
        // Runs even when every entry was filtered out, so BillingManager then holds an empty list;
        // recordPurchaseTime gets 0 when the list was empty or all null.
        BillingManager.INSTANCE.setSubscribed(false);
        BillingManager.INSTANCE.setPurchaseTime(0);
        BillingManager.INSTANCE.setPurchaseBeans(purchaseBeans);
        PurchaseUtils.INSTANCE.recordPurchaseTime(maxEndTime);

        Log.d("billingorder","履约结束");
        return purchaseBeans;

    }

    /**
     * onErrorReturn sits before the last map. Errors from postPerformVip or earlier become failure
     * responses, but an exception thrown in handleVipPerformResult reaches the subscriber as an
     * error.
     */
    public static Single<List<PurchaseBean>> checkPurchaseOrders(List<Purchase> purchases) {
        return PurchaseUtils.getAdvertisingId()
                .map(adId -> buildOrderCheckRequest(purchases, adId))
                .flatMap(BillingErrorTransformer::postPerformVip)
                .onErrorReturn(e -> toErrorResponse(e))
                .map(response -> handleVipPerformResult(purchases, response));
    }
}
