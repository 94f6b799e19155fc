/*
 * Holds one row of the TemplatePackage table as plain public columns. groupCode is the only key,
 * so there is at most one row per group, and the same value appears as the groupCode part of the
 * TemplateInfo key.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A template group (package) as the server lists it, cached per model.
 */
@Keep
@Entity(tableName = "TemplatePackage")
public class QETemplatePackage {
    @PrimaryKey
    @NonNull
    public String groupCode;

    public String appmaxcode;

    public String appmincode;

    public String banner;

    public String channel;

    public String extend;

    public String icon;

    public String intro;

    public String lang;

    public String model;

    public int newcount;

    public int orderNo;

    public int platform;

    public long publishTime;

    public String publishType;

    public int size;

    public int state;

    public String tagIds;

    public String title;

    public long expiretime;

    public String event;

    public int showEditFlag;

    public int flagForGroup;

    public String classCode;

    public String countryCode;
}
