package com.valmenix.zoo.base.project.db;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved project file: its path (the key), name, thumbnail and times.
 */
@Keep
@Entity(tableName = "project")
public class DBProject {
    @PrimaryKey
    @NonNull
    public String projectPath;

    public String projectName;

    public Long createTime;

    public String thumbnail;

    public Long modifyTime;
}
