/*
 * Room DAO for the play_list table. Both insert methods replace any row with the same uniqueId,
 * and queryByUniqueId returns null when no row matches. These calls are synchronous, so Room
 * rejects them on the main thread unless main-thread queries are allowed.
 */
package com.valmenix.zoo.base.template.db

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Keep
@Dao
interface PlaylistDao {

    @Query("SELECT * FROM play_list")
    fun queryAll(): List<SongEntity>

    @Query("SELECT * FROM play_list WHERE uniqueId = :uniqueId")
    fun queryByUniqueId(uniqueId: String): SongEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: SongEntity)

    @Delete
    fun delete(entity: SongEntity)

    /**
     * Deletes every row from play_list.
     */
    @Query("DELETE FROM play_list")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<SongEntity>)

}
