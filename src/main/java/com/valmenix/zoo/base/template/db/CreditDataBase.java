/*
 * Room database at version 1 whose only entity is CreditInfo, reached through creditInfoDao.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The credit balance.
 */
@Keep
@Database(entities = {CreditInfo.class}, version = 1, exportSchema = false)
public abstract class CreditDataBase extends RoomDatabase {
    public abstract CreditInfoDao creditInfoDao();
}
