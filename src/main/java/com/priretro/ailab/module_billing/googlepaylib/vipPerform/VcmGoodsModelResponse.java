/*
 * Goods list model with activity, channel, country, platform, time window, display options and
 * sort. No BillingPerFormApi method returns it, since queryVcmPromo returns GoodsModelResponse.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

import java.util.List;

@Keep
public class VcmGoodsModelResponse extends BaseResponse {

    @Keep
    public static class VcmGoodsModel {

        public String activityMid;
        public String modelCode;
        public String commodityName ;
        public int commodityType ;
        public int productId;
        public String channel ;
        public String country ;
        public String platform ;
        public long startTime ;
        public long endTime ;
        public int status ;
        public boolean isDisplayPrice ;
        public boolean isFree ;
        public String title;
        public String btnText;
        public int offerLabel;
        public int displayPriceType ;
        /**
         * A float here, where GoodsModelResponse.VcmGoodModel stores discount as a long.
         */
        public float discount;
        public String extend;
        public int sort;
    }

    public List<VcmGoodsModel> data;

}
