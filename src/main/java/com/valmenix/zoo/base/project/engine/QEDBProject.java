/*
 * Room entity with one row per engine project, holding its project and export paths, cover images,
 * stream size, duration, flags, integer codes and free-text fields.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An engine project row: its project file, export, cover, size and edit state.
 */
@Keep
@Entity(tableName = "QEDBProject")
public class QEDBProject {
    /**
     * Boxed Long, so a new row can carry null and let Room assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public Long _id;

    public String prj_url;

    public String export_url;

    public String thumbnail;

    public String coverURL;

    public String prjVersion;

    /**
     * Creation and modification times are stored as text, not numbers, so they sort and compare as
     * strings.
     */
    public String create_time;

    public String modify_time;

    public int clip_count;

    public long duration;

    public int duration_limit;

    public int streamWidth;

    public int streamHeight;

    /**
     * is_deleted and is_modified are int flags, while is_copy and is_demo are booleans; Room
     * stores both kinds as INTEGER.
     */
    public int is_deleted;

    public int is_modified;

    public String entrance;

    public int todoCode;

    public int editCode;

    public int cameraCode;

    public long effectID;

    public int theme_type;

    public String video_template_info;

    public String title;

    public String video_desc;

    public String activityData;

    public String extras;

    public boolean is_copy;

    public String export_cover_path;

    public String prj_name;

    public boolean is_demo;
}
