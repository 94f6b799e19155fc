package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The user's songs, at schema version 5 (DatabaseMigrations holds the paths from 1 to 4).
 */
@Keep
@Database(entities = {SongInfo.class}, version = 5, exportSchema = false)
public abstract class SongDataBase extends RoomDatabase {
    public abstract SongInfoDao songInfoDao();
}
