/*
 * Declares reads and writes of QEDBProject rows, addressed by path, by numeric project id or by
 * prj_url, with a batch insert for lists and a long result from a single insert.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;
import androidx.room.Dao;
import java.util.List;

/**
 * Reads and writes engine projects.
 */
@Keep
@Dao
public interface EngineProjectDao {
    long insertProject(QEDBProject dbProject);

    void insertProjectList(List<QEDBProject> qedbProjectList);

    void updateProject(QEDBProject dbProject);

    void deleteProject(String path);

    void deleteProjectByPrjId(long projectId);

    void deleteAllProject();

    List<QEDBProject> getAllProjects();

    List<QEDBProject> getAllProjectsByUrl(String prjUrl);

    QEDBProject getProject(String path);
}
