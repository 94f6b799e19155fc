/*
 * Holds the settings for reporting a push token: product id, app key, country, duid, an extra
 * parameter and two tag sets. PushConfigBuilder takes the five required values in its constructor
 * and the optional extra and remote tags through chainable setters; build then copies each field
 * into a new config through the builder's static getters. Unset optional values stay null.
 */
package com.dordeno.mobile.component.push;

import java.util.LinkedHashSet;

public class PushTokenReportConfig {

    /**
     * Fields are public and not final, so a built config can still be changed.
     */
    public String productId;
    public String appKey;
    public String country;
    public String duid;
    public String extra;
    public LinkedHashSet<String> localTags;
    public LinkedHashSet<String> remoteTags;


    /**
     * Copies references only: both tag sets are the caller's own objects, so later changes to a
     * set passed in show in every config built from it.
     */
    public PushTokenReportConfig(final PushConfigBuilder pushConfigBuilder) {
        this.productId = PushConfigBuilder.getProductId(pushConfigBuilder);
        this.appKey = PushConfigBuilder.getAppKey(pushConfigBuilder);
        this.country = PushConfigBuilder.getCountry(pushConfigBuilder);
        this.duid = PushConfigBuilder.getDuid(pushConfigBuilder);
        this.extra = PushConfigBuilder.getExtra(pushConfigBuilder);
        this.localTags = PushConfigBuilder.getLocalTags(pushConfigBuilder);
        this.remoteTags = PushConfigBuilder.getRemoteTags(pushConfigBuilder);
    }

    public static final class PushConfigBuilder {
        public String productId;
        public String appKey;
        public String country;
        public String duid;
        public String extra;
        public LinkedHashSet<String> localTags;
        public LinkedHashSet<String> remoteTags;

        /**
         * @param productId 产品id
         * @param appkey    产品app key
         * @param country   国家iso
         * @param localTags 本地固有的推送tags iso等
         */
        public PushConfigBuilder(final String productId, final String appkey, final String duid, final String country, LinkedHashSet<String> localTags) {
            // The arguments run productId, appkey, duid, country, so swapping duid and country
            // compiles without error since both are String.
            this.productId = productId;
            this.appKey = appkey;
            this.duid = duid;
            this.country = country;
            this.localTags = localTags;
        }

        public static String getProductId(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.productId;
        }

        public static String getAppKey(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.appKey;
        }

        public static String getCountry(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.country;
        }

        public static String getDuid(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.duid;
        }

        public static String getExtra(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.extra;
        }

        /**
         * Raw LinkedHashSet return type. The element type is not checked on assignment in the
         * PushTokenReportConfig constructor.
         */
        public static LinkedHashSet getLocalTags(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.localTags;
        }

        public static LinkedHashSet getRemoteTags(final PushConfigBuilder pushConfigBuilder) {
            return pushConfigBuilder.remoteTags;
        }

        /**
         * @param extra 额外的上报处理参数
         */
        public PushConfigBuilder setExtra(final String extra) {
            // Setters return the builder so calls chain, e.g. new
            // PushConfigBuilder(...).setExtra(x).setRemoteTags(t).build().
            this.extra = extra;
            return this;
        }

        public PushConfigBuilder setRemoteTags(final LinkedHashSet<String> remoteTags) {
            this.remoteTags = remoteTags;
            return this;
        }

        /**
         * May be called repeatedly; each call makes a new config from the builder's current
         * values.
         */
        public PushTokenReportConfig build() {
            return new PushTokenReportConfig(this);
        }

    }
}
