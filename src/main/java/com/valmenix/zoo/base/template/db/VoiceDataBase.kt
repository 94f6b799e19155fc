/*
 * Room database holding the DBVoiceInfo table at version 1, reached through voiceDao.
 */
package com.valmenix.zoo.base.template.db

import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.RoomDatabase

@Keep
@Database(entities = [DBVoiceInfo::class], version = 1, exportSchema = false)
abstract class VoiceDataBase : RoomDatabase(){
    abstract fun voiceDao(): VoiceInfoDao
}
