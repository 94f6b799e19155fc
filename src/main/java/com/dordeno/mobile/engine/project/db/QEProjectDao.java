package com.dordeno.mobile.engine.project.db;

import com.valmenix.zoo.base.project.engine.QEDBProject;

import java.util.List;

/**
 * the local db wrapper,control the project curd
 */
public interface QEProjectDao {

    //根据指定的工程地址查找项目
    QEDBProject query(String projectUrl);

    //根据id查找项目
    QEDBProject query(long id);

    //插入项目
    long insert(QEDBProject qeDBProject);

    /**
     * 批量插入
     * @param toAddData
     */
    void insertOrReplace(List<QEDBProject> toAddData);

    List<QEDBProject> queryAll();

    /**
     * Deletes by the same long id that query(long) looks up.
     */
    void deleteById(long id);
}
