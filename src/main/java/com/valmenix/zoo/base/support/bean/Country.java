/*
 * Plain @Keep holder of a country code with country and continent names, with an empty constructor
 * alongside the full one.
 */
package com.valmenix.zoo.base.support.bean;

import androidx.annotation.Keep;

@Keep
public class Country {
    public String countryCode;   //国家/运营商简称
    public String countryName;   //国家名
    public String continentName; // 大陆名

    public Country() {

    }

    public Country(String countryCode, String countryName, String continentName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.continentName = continentName;
    }
}
