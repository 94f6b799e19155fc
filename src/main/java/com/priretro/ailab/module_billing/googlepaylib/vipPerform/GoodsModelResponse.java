/*
 * Response of queryVcmPromo: data lists goods, each with codes, title, description, long price and
 * discount fields, and a sort order. Each also has a ContentData holding virtual and vip amounts
 * plus a list of RightData entries. Values are kept as received.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

import java.util.List;

@Keep
public class GoodsModelResponse extends BaseResponse {


    /**
     * All four fields are strings, raiseException included, so numbers or flags arrive as text.
     */
    @Keep
    public static class RightData{

        public String type;
        public String value;
        public String key;
        public String raiseException;

    }


    @Keep
    public static class ContentData{

        public String virtualCode;
        public int virtualNum;
        public String templateCode;
        public String linkKey;
        public String vipCode;
        public int vipDays;
        public int validLength;
        public List<RightData> rightList;

    }

    @Keep
    public static class VcmGoodModel {

        public String commodityCode;
        public String modelCode;
        public int commodityType;
        public String title;
        public String desc;
        public ContentData content;
        public long increaseTime;
        public long discount;
        public long realPrice;
        public long originalPrice;
        public int sort;


    }

    public List<VcmGoodModel> data;
}
