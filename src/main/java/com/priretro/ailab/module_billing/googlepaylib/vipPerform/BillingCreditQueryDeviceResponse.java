/*
 * Response for postQueryDevice, the one call that sends the x-req-format header. Its data is a
 * list of records, each a bean of private fields with one getter and one setter per field. Numeric
 * and flag fields are boxed, so an absent value stays null and callers must check before unboxing.
 * The exceptions are id and productId, which are primitive int and read as 0 when unset, and
 * getUserId, which turns a null userId into 0.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

import java.util.List;

@Keep
public class BillingCreditQueryDeviceResponse extends BaseResponse {


    /**
     * Every field is private, so other code reaches these values only through the accessors below.
     */
    @Keep
    public static
    class BillingCreditQueryDevice{

        /**
         * Copies all 18 arguments straight into the fields with no checks. Only id and productId
         * are primitive, so the other 16 arguments may be null and stay null.
         */
        public BillingCreditQueryDevice(int id, int productId, Long userId, String commodityCode, String orderId, Long rightId, Integer type, Boolean isFree, Integer priority, String title, String key, Integer maxValue, Integer currentValue, Long startTime, Long endTime, Integer status, Integer leftValue, Boolean isExpire) {
            this.id = id;
            this.productId = productId;
            this.userId = userId;
            this.commodityCode = commodityCode;
            this.orderId = orderId;
            this.rightId = rightId;
            this.type = type;
            this.isFree = isFree;
            this.priority = priority;
            this.title = title;
            this.key = key;
            this.maxValue = maxValue;
            this.currentValue = currentValue;
            this.startTime = startTime;
            this.endTime = endTime;
            this.status = status;
            this.leftValue = leftValue;
            this.isExpire = isExpire;
        }

        /**
         * Leaves every boxed field null and id and productId at 0, to be filled through the
         * setters.
         */
        public BillingCreditQueryDevice() {
        }

        /**
         * Primitive, unlike the boxed fields: a record built without an id reads 0, which cannot
         * be told apart from a real 0.
         */
        private int id;
        private int productId;
        /**
         * Boxed here but exposed as a primitive by getUserId, which maps null to 0.
         */
        private Long userId;
        private String commodityCode;
        private String orderId;
        private Long rightId;
        private Integer type;
        private Boolean isFree;
        private Integer priority;
        private String title;
        private String key;
        /**
         * 	最大授权天数/最大授权次数
         */
        private Integer maxValue;
        /**
         * 次数已用
         */
        private Integer currentValue;
        /**
         * 生效时间
         */
        private Long startTime;
        /**
         * 过期时间
         */
        private Long endTime;
        /**
         * 权益状态
         */
        private Integer status;

        /**
         * 剩余可用次数/天数
         */
        private Integer leftValue;

        /**
         * 是否过期
         */
        private Boolean isExpire;


        public String getCommodityCode() {
            return commodityCode;
        }

        public Integer getCurrentValue() {
            return currentValue;
        }

        public Long getEndTime() {
            return endTime;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the boxed value as stored. When it is unset this is null, so assigning it to a
         * boolean throws NullPointerException.
         */
        public Boolean getIsExpire() {
            return isExpire;
        }

        public Boolean getIsFree() {
            return isFree;
        }

        public String getKey() {
            return key;
        }

        public Integer getLeftValue() {
            return leftValue;
        }

        public Integer getMaxValue() {
            return maxValue;
        }

        public String getOrderId() {
            return orderId;
        }

        public Integer getPriority() {
            return priority;
        }

        public int getProductId() {
            return productId;
        }

        public Long getRightId() {
            return rightId;
        }

        public Long getStartTime() {
            return startTime;
        }

        public Integer getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public Integer getType() {
            return type;
        }

        /**
         * The only getter that replaces null: a null userId returns 0L, while after setUserId(42L)
         * it returns 42.
         */
        public long getUserId() {
            return userId == null ? 0L : userId;
        }

        public void setCommodityCode(String commodityCode) {
            this.commodityCode = commodityCode;
        }

        public void setCurrentValue(Integer currentValue) {
            this.currentValue = currentValue;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsExpire(Boolean isExpire) {
            this.isExpire = isExpire;
        }

        public void setIsFree(Boolean isFree) {
            this.isFree = isFree;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLeftValue(Integer leftValue) {
            this.leftValue = leftValue;
        }

        public void setMaxValue(Integer maxValue) {
            this.maxValue = maxValue;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPriority(Integer priority) {
            this.priority = priority;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setRightId(Long rightId) {
            this.rightId = rightId;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        /**
         * Accepts null, which getUserId will then report as 0.
         */
        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }


    /**
     * Records keep the order the response lists them in; nothing in this type sorts or filters
     * them by priority or status.
     */
    public List<BillingCreditQueryDevice> data;
}
