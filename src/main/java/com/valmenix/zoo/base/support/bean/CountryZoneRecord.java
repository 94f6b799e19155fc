/*
 * Sends two analytics events through UserBehaviorLog.onAliEvent, filled from CountryZone getters:
 * one when a zone is first set up, one comparing an old zone with a new one. Both read
 * getType().name(), so each zone passed in needs a non-null type.
 */
package com.valmenix.zoo.base.support.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dordeno.jallarix.common.UserBehaviorLog;

import java.util.HashMap;

@Keep
public class CountryZoneRecord {


    /**
     * 国家分区初始化
     */
    public static void Dev_Route_Country_Zone_Init(CountryZone owner) {
        HashMap<String, String> ev = new HashMap<>();
        ev.put("country", owner.getCountryCode());
        ev.put("type", owner.getType().name());
        ev.put("zone", owner.getZone());
        ev.put("reason", owner.reason);
        UserBehaviorLog.onAliEvent("Dev_Route_Country_Zone_Init", ev);
    }

    /**
     * 国家分区切换
     */
    public static void Dev_Route_Switch(CountryZone old, CountryZone owner) {
        HashMap<String, String> ev = new HashMap<>();
        ev.put("country", owner.getCountryCode());
        ev.put("type", owner.getType().name());
        ev.put("zone", owner.getZone());


        // The value is "yes" only when the old code is non-empty and equal to the new one;
        // otherwise both go in, e.g. "US&&DE".
        boolean countrySwitch = !TextUtils.isEmpty(old.getCountryCode()) && old.getCountryCode().equals(owner.getCountryCode());
        ev.put("countrySwitch", countrySwitch ? "yes" : old.getCountryCode() + "&&" + owner.getCountryCode());
        boolean typeSwitch = old.getType() == owner.getType();
        // Equal types give "yes"; different types need both non-null to build "SIM&&IP".
        ev.put("typeSwitch", typeSwitch ? "yes" : old.getType().name() + "&&" + owner.getType().name());
        // old.getZone() must be non-null; equal zones give "yes", otherwise "old&&new".
        ev.put("zoneSwitch", old.getZone().equals(owner.getZone()) ? "yes" : old.getZone() + "&&" + owner.getZone());

        UserBehaviorLog.onAliEvent("Dev_Route_Switch", ev);
    }
}
