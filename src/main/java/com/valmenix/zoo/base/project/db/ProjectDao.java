/*
 * Declares the operations on saved project rows, with single-row deletes and lookups keyed by the
 * project path string.
 */
package com.valmenix.zoo.base.project.db;

import androidx.annotation.Keep;
import androidx.room.Dao;
import java.util.List;

/**
 * Reads and writes saved projects.
 */
@Keep
@Dao
public interface ProjectDao {
    void insertProject(DBProject dbProject);

    void updateProject(DBProject dbProject);

    void deleteProject(String path);

    void deleteAllProject();

    List<DBProject> getAllProjects();

    DBProject getProject(String path);
}
