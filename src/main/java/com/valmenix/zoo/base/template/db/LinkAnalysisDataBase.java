/*
 * Declares the Room database that stores LinkAnalysisInfo rows and exposes them through
 * linkInfoDao.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Analysed links, at schema version 2 (linkType added).
 */
@Keep
@Database(entities = {LinkAnalysisInfo.class}, version = 2, exportSchema = false)
public abstract class LinkAnalysisDataBase extends RoomDatabase {
    public abstract LinkAnalysisInfoDao linkInfoDao();
}
