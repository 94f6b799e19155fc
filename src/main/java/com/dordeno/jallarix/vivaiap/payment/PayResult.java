/*
 * Describes the outcome of a payment, with a code, message, detail and success flag that are fixed
 * once the object is built. The refresh flag and the extra Bundle can still change. There are
 * three constructors: one takes only a success flag and sets code -1, one takes only a code and
 * always means failure, and one takes everything. The object travels as a Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dordeno.jallarix.vivaiap.payment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PayResult implements Parcelable {

    public final int code;
    public final String message;
    public final boolean success;
    /**
     * Starts as true for every constructed result; setRefresh is the only way to change it.
     */
    public boolean refresh = true;
    public final String detail;


    public Bundle extra;

    public PayResult(boolean success, String detail, String message) {
        // Example: new PayResult(true, "d", "m") gives success true and code -1.
        this(success, -1, detail, message);
    }

    public PayResult(int code, String detail, String message) {
        // Any result built from a code alone is a failure, whatever the code value.
        this(false, code, detail, message);
    }

    public PayResult(boolean success, int code, String detail, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.detail = detail;
        extra = new Bundle();
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Reads in the order that writeToParcel writes: code, message, success, detail, refresh,
     * extra.
     */
    public PayResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        success = in.readByte() != 0;
        detail = in.readString();
        // This assignment runs after the field initializer, so a false set through setRefresh
        // survives the transfer instead of going back to true.
        refresh = in.readByte() != 0;
        extra = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(detail);
        dest.writeByte((byte) (refresh ? 1 : 0));
        dest.writeBundle(extra);
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };

    public boolean getRefresh() {
        return refresh;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", success=" + success +
                ", refresh=" + refresh +
                ", extra=" + extra +
                '}';
    }
}
