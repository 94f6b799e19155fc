/*
 * Room DAO for DBVoiceInfo rows. Lookups by id or filePath return null when no row matches; a null
 * filePath never matches, because = NULL is never true in SQL. Both insertOrReplace variants
 * overwrite rows that share a primary key, and the single-item variant returns the row id it
 * wrote.
 */
package com.valmenix.zoo.base.template.db

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Keep
@Dao
interface VoiceInfoDao {

    @Query("SELECT * FROM DBVoiceInfo")
    fun queryAll(): List<DBVoiceInfo>

    @Query("SELECT * FROM DBVoiceInfo WHERE id = :id")
    fun query(id:Long): DBVoiceInfo?

    @Query("SELECT * FROM DBVoiceInfo WHERE filePath = :filePath")
    fun query(filePath: String?): DBVoiceInfo?


    /**
     * 将list中所有item 写入工程数据库中,主键重复会先更新
     *
     * @param dbVoiceInfoList db voice信息列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(dbVoiceInfoList: List<DBVoiceInfo>?)

    /**
     * 将实体item 写入工程数据库中,主键重复会先更新
     *
     * @param dbVoiceInfo db voice信息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(dbVoiceInfo: DBVoiceInfo?): Long

    /**
     * Removes the row with this id; if no such row exists, the call does nothing.
     */
    @Query("DELETE FROM DBVoiceInfo WHERE id = :id")
    fun delPrjByKey(id: Long)
}
