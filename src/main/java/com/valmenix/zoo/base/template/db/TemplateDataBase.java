/*
 * Declares a second Room database holding the QETemplateInfo and QETemplatePackage entities at
 * schema version 2, with one abstract DAO accessor per table that Room implements. exportSchema is
 * false, so no schema file is written for Room to compare against across versions.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;

@Keep
@Database(
        entities = {QETemplateInfo.class, QETemplatePackage.class},
        version = 2,
        exportSchema = false
)
public abstract class TemplateDataBase extends RoomDatabase {
    public abstract TemplateInfoDao templateInfoDao();
    public abstract TemplatePackageDao templatePackageDao();
}
