/*
 * Carries one blend key for picture-in-picture mixing. It offers a compatibility check against
 * another instance, cloning, and a Parcel round trip that writes and reads only the key. toString
 * renders the object as JSON through Gson.
 */
package com.dordeno.mobile.engine.model.effect;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class PipMixInfo implements Parcelable, Cloneable {

    /**
     * 混合 Key
     */
    public String mixKey;

    public PipMixInfo() {
    }

    /**
     * The check is one-sided: an empty or null own key accepts any other key, otherwise the keys
     * must be equal. For example, own "" with other "a" gives true, own "a" with other "" gives
     * false, and a null argument gives false.
     */
    public boolean isCompatibleWith(PipMixInfo pipMixInfo) {
        if (pipMixInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(mixKey) && TextUtils.isEmpty(pipMixInfo.mixKey)) {
            return true;
        }

        return TextUtils.isEmpty(mixKey) || mixKey.equals(pipMixInfo.mixKey);
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Strings are immutable, so the copy and the original can hold the same key reference
        // without affecting each other.
        PipMixInfo pipMixInfo = (PipMixInfo) super.clone();
        pipMixInfo.setMixKey(getMixKey());
        return pipMixInfo;
    }

    /**
     * Reads exactly one string, in step with writeToParcel; any field added later must be read and
     * written in the same order.
     */
    public PipMixInfo(Parcel in) {
        mixKey = in.readString();
    }

    public String getMixKey() {
        return mixKey;
    }

    public void setMixKey(String mixKey) {
        this.mixKey = mixKey;
    }

    public static final Parcelable.Creator<PipMixInfo> CREATOR = new Parcelable.Creator<PipMixInfo>() {
        @Override
        public PipMixInfo createFromParcel(Parcel in) {
            return new PipMixInfo(in);
        }

        @Override
        public PipMixInfo[] newArray(int size) {
            return new PipMixInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Gson skips null fields by default, so a null key prints as {}.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mixKey);
    }
}
