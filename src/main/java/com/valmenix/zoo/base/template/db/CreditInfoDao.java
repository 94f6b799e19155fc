package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Dao;

/**
 * Reads and writes the credit balance row.
 */
@Keep
@Dao
public interface CreditInfoDao {
    void insert(CreditInfo creditInfo);

    void update(CreditInfo creditInfo);

    void insertCreditInfo(int creditCount);

    CreditInfo getFirstCreditInfo();
}
