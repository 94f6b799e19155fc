/*
 * One row of the play_list table, keyed by uniqueId. The type field marks a song as LOCAL (0) or
 * ONLINE (1) and defaults to LOCAL.
 */
package com.valmenix.zoo.base.template.db

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "play_list")
class SongEntity {
    @PrimaryKey
    var uniqueId : String = ""

    var songId : String = ""
    var albumId : Long = 0
    var artistId : Long = 0

    var title : String = ""
    var artist : String = ""
    var album : String = ""
    var albumCover : String = ""
    var uri : String = ""
    var path : String = ""
    var fileName : String = ""
    var duration : Long = 0
    var fileSize : Long = 0
    var type : Int = LOCAL

    fun isLocal() : Boolean = type == LOCAL

    companion object{
        //本地
        const val LOCAL = 0
        //在线
        const val ONLINE = 1
    }

    /**
     * Equality and hashCode use only uniqueId, so two instances with the same uniqueId but
     * different metadata are equal and collapse into one entry in sets and map keys.
     */
    override fun equals(other: Any?): Boolean {
        return if(other is SongEntity){
            other.uniqueId == uniqueId
        }else{
            false
        }
    }

    override fun hashCode(): Int {
        return uniqueId.hashCode()
    }
}
