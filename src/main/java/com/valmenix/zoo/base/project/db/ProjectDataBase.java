/*
 * Room database at schema version 1 whose one entity is DBProject, reached through projectDao.
 */
package com.valmenix.zoo.base.project.db;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Saved projects.
 */
@Keep
@Database(entities = {DBProject.class}, version = 1, exportSchema = false)
public abstract class ProjectDataBase extends RoomDatabase {
    public abstract ProjectDao projectDao();
}
