/*
 * Room database with a single SongEntity table at version 1, reached through playlistDao; its
 * schema is not exported.
 */
package com.valmenix.zoo.base.template.db

import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.RoomDatabase

@Keep
@Database(entities = [SongEntity::class], version = 1, exportSchema = false)
abstract class MusicDatabase : RoomDatabase() {
    abstract fun playlistDao(): PlaylistDao
}
