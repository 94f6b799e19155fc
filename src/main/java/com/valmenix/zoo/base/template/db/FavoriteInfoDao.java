/*
 * Lists the calls that FavoriteDataBase exposes through favoriteInfoDao for FavoriteSongInfo rows
 * in the favoriteInfo table, which is keyed by fileId; FavoriteInfoDaoImpl supplies them.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Dao;
import com.valmenix.zoo.base.model.FavoriteSongInfo;
import java.util.List;

/**
 * Reads and writes the liked songs.
 */
@Keep
@Dao
public interface FavoriteInfoDao {
    void insertFavoriteSong(FavoriteSongInfo songInfo);

    void updateFavoriteInfo(FavoriteSongInfo songInfo);

    void deleteSong(String fileId);

    FavoriteSongInfo getFavoriteInfo(long fileId);

    List<FavoriteSongInfo> getFavoriteList();

    void insertFavoriteList(List<FavoriteSongInfo> songInfoList);
}
