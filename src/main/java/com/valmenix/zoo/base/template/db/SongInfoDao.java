/*
 * Room DAO for SongInfo rows: both insert methods replace any row with the same fileId, updates
 * match by primary key, and reads return one song by fileId or every song ordered by createTime.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Keep
@Dao
public interface SongInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSong(SongInfo songInfo);

    @Update
    void updateSongInfo(SongInfo songInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSongList(List<SongInfo> songInfoList);

    @Query("DELETE FROM SongInfo WHERE fileId = :fileId")
    void deleteSong(String fileId);

    @Query("DELETE FROM SongInfo WHERE relationCode = :releationId")
    void deleteSongByReleationCode(String releationId);

    /**
     * Returns null when no row has this fileId.
     */
    @Query("SELECT * FROM SongInfo WHERE fileId = :fileId")
    SongInfo getSongInfo(long fileId);

    /**
     * createTime is TEXT, so DESC uses string order, which matches time order only for fixed-width
     * timestamps.
     */
    @Query("SELECT * FROM SongInfo ORDER BY createTime DESC")
    List<SongInfo> getSongList();
}
