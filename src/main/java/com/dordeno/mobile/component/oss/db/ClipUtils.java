package com.dordeno.mobile.component.oss.db;

/**
 * The upload history table (app.upload.UploadTaskHistory rows), added in database version 2.
 */
public class ClipUtils {
    public static final String TABLE_NAME = "upload_task_history";

    public static String createTableSql() {
        return "create table if not exists " + TABLE_NAME + " ("
                + "id integer primary key, unique_key varchar not null, upload_id integer, "
                + "create_time integer, cloud_type integer);";
    }
}
