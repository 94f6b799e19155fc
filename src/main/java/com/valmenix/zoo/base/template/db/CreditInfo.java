package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The user's credit balance, one row (see CreditInfoUpsert). An id of 0 lets SQLite pick the key.
 */
@Keep
@Entity(tableName = "CreditInfo")
public class CreditInfo {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public int creditCount;
}
