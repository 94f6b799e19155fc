/*
 * Carries one payment request (product, account, price, quantity, URLs, text and trade type) as a
 * Parcelable so it can travel through Android Parcels and Bundles. PayParamBuilder takes productId
 * and accountId up front, collects the rest through chained setters and calls the full constructor
 * in build(). writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel is read by position and not by name. The extras Bundle is never a constructor
 * argument: every instance starts with an empty one that callers fill through getExtras().
 */
package com.dordeno.jallarix.vivaiap.payment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PayParam implements Parcelable {

    public String productId;
    /**
     * accountId is the only final field; every other field is public and can be reassigned after
     * construction.
     */
    public final String accountId;
    public String extraData;
    public String price;
    public int quantity;
    public String returnUrl;
    public String subject;
    public String notifyUrl;
    public String body;
    public String tradeType;
    public boolean autoRefresh;
    /**
     * Each instance gets its own empty Bundle here, so entries added through getExtras() on one
     * request never show up on another.
     */
    public Bundle extras;


    public PayParam(String productId, String accountId, String extraData, String price, int quantity, String notifyUrl, String subject, String body, String tradeType, String returnUrl, boolean autoRefresh) {
        this.productId = productId;
        this.accountId = accountId;
        this.extraData = extraData;
        this.price = price;
        this.quantity = quantity;
        this.notifyUrl = notifyUrl;
        this.subject = subject;
        this.body = body;
        this.tradeType = tradeType;
        this.returnUrl = returnUrl;
        this.autoRefresh = autoRefresh;
        extras = new Bundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(accountId);
        dest.writeString(extraData);
        dest.writeString(price);
        dest.writeInt(quantity);
        dest.writeString(notifyUrl);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(tradeType);
        dest.writeString(returnUrl);
        // The boolean is written as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (autoRefresh? 1 : 0));
        dest.writeBundle(extras);
    }

    /**
     * The reads follow writeToParcel exactly. Swapping two String reads, for example notifyUrl and
     * subject, would not fail but would silently exchange their values.
     */
    public PayParam(Parcel in) {
        this.productId = in.readString();
        this.accountId = in.readString();
        this.extraData = in.readString();
        this.price = in.readString();
        this.quantity = in.readInt();
        this.notifyUrl = in.readString();
        this.subject = in.readString();
        this.body = in.readString();
        this.tradeType = in.readString();
        this.returnUrl = in.readString();
        this.autoRefresh = in.readByte() != 0;
        // The class's own loader is passed so the Bundle can rebuild any custom Parcelable values
        // that callers put into extras.
        this.extras = in.readBundle(getClass().getClassLoader());
    }


    public int getQuantity() {
        return quantity;
    }

    public String getSubject() {
        return subject;
    }

    public String getProductId() {
        return productId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getPrice() {
        return price;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getBody() {
        return body;
    }

    public boolean getAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Android finds this field by name to rebuild PayParam objects; createFromParcel delegates to
     * the Parcel constructor, and newArray makes typed arrays.
     */
    public static final Creator<PayParam> CREATOR = new Creator<PayParam>() {
        @Override
        public PayParam createFromParcel(Parcel in) {
            return new PayParam(in);
        }

        @Override
        public PayParam[] newArray(int size) {
            return new PayParam[size];
        }
    };

    /**
     * Only productId and accountId are required. Any setter that is never called leaves its field
     * null, or 0 for quantity, while autoRefresh stays true.
     */
    public static class PayParamBuilder {
        public String extraData;

        public String productId;
        public String tradeType;
        public String accountId;
        public String price;
        public String returnUrl;
        public String notifyUrl;
        public String subject;
        public int quantity;
        public String body;
        /**
         * Defaults to true, so a build() without autoRefresh(false) produces autoRefresh true.
         */
        public boolean autoRefresh = true;


        public PayParamBuilder(String productId, String accountId) {
            this.productId = productId;
            this.accountId = accountId;
        }

        public PayParamBuilder quantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public PayParamBuilder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public PayParamBuilder returnUrl(String returnUrl) {
            this.returnUrl = returnUrl;
            return this;
        }

        public PayParamBuilder tradeType(String tradeType) {
            this.tradeType = tradeType;
            return this;
        }

        public PayParamBuilder price(String price) {
            this.price = price;
            return this;
        }

        public PayParamBuilder autoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public PayParamBuilder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public PayParamBuilder notifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public PayParamBuilder body(String body) {
            this.body = body;
            return this;
        }


        /**
         * Arguments follow the constructor's parameter order, which differs from the field order
         * (notifyUrl comes before subject), so a new parameter must be placed to match. Each call
         * returns a new PayParam from the builder's current values.
         */
        public PayParam build() {
            return new PayParam(productId, accountId, extraData, price, quantity, notifyUrl, subject, body, tradeType, returnUrl, autoRefresh);
        }

    }
}
