/*
 * Room DAO for the TemplatePackage table: inserts replace rows with a conflicting key, and
 * packages are read or deleted by groupCode, by model, or all together.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Keep
@Dao
public interface TemplatePackageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTemplatePackage(QETemplatePackage qeTemplatePackage);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTemplatePackageList(List<QETemplatePackage> qeTemplatePackageInfo);

    @Query("DELETE FROM TemplatePackage WHERE groupCode = :groupId")
    void deleteTemplatePackage(String groupId);

    /**
     * Clears the whole table; the overload taking a model deletes only that model's rows.
     */
    @Query("DELETE FROM TemplatePackage")
    void deleteAllPackage();

    @Query("DELETE FROM TemplatePackage WHERE model = :model")
    void deleteAllPackage(String model);

    /**
     * Returns null when no package has this groupCode.
     */
    @Query("SELECT * FROM TemplatePackage WHERE groupCode = :groupId")
    QETemplatePackage getTemplatePackage(String groupId);

    @Query("SELECT * FROM TemplatePackage WHERE model = :model")
    List<QETemplatePackage> getTemplatePackageList(String model);

    /**
     * Room binds one parameter per list element; an empty list gives IN () in SQLite, which
     * matches no rows.
     */
    @Query("SELECT * FROM TemplatePackage WHERE model IN (:models)")
    List<QETemplatePackage> getTemplatePackageList(List<String> models);
}
