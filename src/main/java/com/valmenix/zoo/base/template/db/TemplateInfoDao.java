/*
 * Room DAO for the TemplateInfo table: inserts replace rows with a conflicting key, and rows are
 * read or deleted by templateCode, by groupCode, or for the whole table.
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
public interface TemplateInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTemplate(QETemplateInfo qeTemplateInfo);

    @Update
    void update(QETemplateInfo qeTemplateInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTemplateList(List<QETemplateInfo> qeTemplateInfoList);

    @Query("DELETE FROM TemplateInfo WHERE templateCode = :ttid")
    void deleteTemplate(String ttid);

    /**
     * Deletes only the templates in one group; the overload without arguments below clears the
     * whole table.
     */
    @Query("DELETE FROM TemplateInfo WHERE groupCode = :groudCode")
    void deleteAllTemplate(String groudCode);

    @Query("DELETE FROM TemplateInfo")
    void deleteAllTemplate();

    /**
     * When several rows share a templateCode, Room returns the first row the query yields; the
     * two-argument overload narrows the match by groupCode.
     */
    @Query("SELECT * FROM TemplateInfo WHERE templateCode = :ttid")
    QETemplateInfo getTemplate(String ttid);

    @Query("SELECT * FROM TemplateInfo WHERE templateCode = :ttid AND groupCode = :groupId")
    QETemplateInfo getTemplate(String ttid, String groupId);

    @Query("SELECT * FROM TemplateInfo WHERE groupCode = :groupCode")
    List<QETemplateInfo> getTemplateInfoList(String groupCode);
}
