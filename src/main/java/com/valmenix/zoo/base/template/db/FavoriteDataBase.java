/*
 * Declares the Room database whose only entity is FavoriteSongInfo; callers reach the stored rows
 * through favoriteInfoDao.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import com.valmenix.zoo.base.model.FavoriteSongInfo;

/**
 * Liked songs, at schema version 2.
 */
@Keep
@Database(entities = {FavoriteSongInfo.class}, version = 2, exportSchema = false)
public abstract class FavoriteDataBase extends RoomDatabase {
    public abstract FavoriteInfoDao favoriteInfoDao();
}
