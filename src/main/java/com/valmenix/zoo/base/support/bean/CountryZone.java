/*
 * Holds a country code, a zone and the Type source that produced them, stored in AppPrefs under
 * three fixed keys. Constructing with true reads the stored values; save2Local writes them back.
 * isValid needs all three, so empty prefs (type -1 maps to null, strings "") give an invalid
 * object. The setters ignore empty strings, so a code or zone once set cannot be cleared through
 * them.
 */
package com.valmenix.zoo.base.support.bean;

import app.kv.AppPrefs;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class CountryZone {

    @Keep
    public enum Type {
        USER(1), // 用户指定
        SIM(2), // SIM卡解析
        IP(3), // 地理位置解析
        LOCALE(4); // 手机区域信息

        private int val;

        Type(int val) {
            this.val = val;
        }

        /**
         * Linear match on the stored int; any value outside 1 to 4, such as the -1 default from
         * prefs, returns null.
         */
        private static Type getTypeByVal(int val) {
            if (val == USER.val) {
                return USER;
            } else if (val == SIM.val) {
                return SIM;
            } else if (val == IP.val) {
                return IP;
            } else if (val == LOCALE.val) {
                return LOCALE;
            }
            return null;
        }

        public static int getValue(Type t) {
            // Reading t.val throws NullPointerException when t is null.
            return t.val;
        }

        public static Type fromValue(int value) {
            return getTypeByVal(value);
        }
    }

    private Type mType;
    private String mCountryCode;
    private String mZone;
    /**
     * Free text shown by toString and sent with the init event; it is never stored in AppPrefs.
     */
    public String reason;

    public CountryZone() {
        this(false);
    }

    public CountryZone(boolean loadFromCache) {
        if (loadFromCache) {
            loadFromCache();
        }
    }

    private void loadFromCache() {
        mType = Type.fromValue(AppPrefs.getInt("MKV_KEY_COUNTRY_ZONE_TYPE", -1));
        mCountryCode = AppPrefs.getString("MKV_KEY_COUNTRY_CODE", "");
        mZone = AppPrefs.getString("MKV_KEY_COUNTRY_ZONE", "");
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mCountryCode) && !TextUtils.isEmpty(mZone) && mType != null;
    }

    public void save2Local() {
        // mType must be non-null here, as after a passing isValid, because getValue dereferences
        // it.
        AppPrefs.putInt("MKV_KEY_COUNTRY_ZONE_TYPE", Type.getValue(mType));
        AppPrefs.putString("MKV_KEY_COUNTRY_CODE", mCountryCode);
        AppPrefs.putString("MKV_KEY_COUNTRY_ZONE", mZone);
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        mCountryCode = countryCode;
    }

    public Type getType() {
        return mType;
    }

    public String getZone() {
        return mZone;
    }

    public void setZone(String zone) {
        if (TextUtils.isEmpty(zone)) {
            return;
        }
        mZone = zone;
    }

    public void setType(Type type) {
        // Unlike the string setters, null is accepted and then makes isValid false.
        mType = type;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Type: ").append(mType).append(" ").append("mCountryCode: ").append(mCountryCode).append(" ").append("mZone: ").append(mZone).append(" ").append("reason: ").append(reason);
        return builder.toString();
    }
}
