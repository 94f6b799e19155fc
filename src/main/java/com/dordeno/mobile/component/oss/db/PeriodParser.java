/*
 * Maps OssTaskRecord objects to rows of the oss_task table and back for the generic operations of
 * DbTableBase. Rows are identified by unique_key rather than by task_id, so lookup, update and
 * removal all go through that column. Booleans are stored as the integers 1 and 0.
 */
package com.dordeno.mobile.component.oss.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import app.upload.OssTaskRecord;

/**
 * The table of upload tokens kept per file (OssTaskRecord), so that a file uploaded again reuses
 * its token while it lasts.
 */
public class PeriodParser extends DbTableBase<OssTaskRecord> {
    public static final String TABLE_NAME = "oss_task";

    /**
     * unique_key is declared unique, so the table holds at most one row per file and scene key.
     * task_id is an integer primary key, which SQLite fills in itself when an insert leaves it
     * out.
     */
    public static String createTableSql() {
        return "create table if not exists " + TABLE_NAME + " ("
                + "task_id integer primary key, unique_key varchar not null unique, create_time integer, "
                + "source_path varchar, encoded_path varchar, file_size integer, paused integer, finished integer, "
                + "failed integer, bucket varchar, region varchar, part_size integer, access_key varchar, "
                + "endpoint varchar, security_token varchar, expiration varchar, object_key varchar, "
                + "content_type varchar, callback_url varchar, error_message varchar, deleted integer);";
    }

    /** Run on every open: adds the table to a database made before it existed. */
    public static String upgradeTableSql() {
        // Because of "if not exists", this never changes a table that already exists, so columns
        // added to createTableSql later will not appear in older databases.
        return createTableSql();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public OssTaskRecord findByUniqueKey(String uniqueKey) {
        // The unique constraint allows at most one match, so taking the first item is enough; an
        // empty result gives null.
        List<OssTaskRecord> items = getItemsByField("unique_key", uniqueKey);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public ContentValues itemToContentValues(OssTaskRecord item) {
        // task_id is not put here, so an insert gets a new id from SQLite and an update leaves the
        // row's id as it is.
        ContentValues v = new ContentValues();
        v.put("unique_key", item.uniqueKey);
        v.put("create_time", item.createTime);
        v.put("source_path", item.sourcePath);
        v.put("encoded_path", item.encodedPath);
        v.put("file_size", item.fileSize);
        // Stored as 1 or 0; cursorToItem reads a boolean back as true only for exactly 1.
        v.put("paused", item.paused ? 1 : 0);
        v.put("finished", item.finished ? 1 : 0);
        v.put("failed", item.failed ? 1 : 0);
        v.put("bucket", item.bucket);
        v.put("region", item.region);
        v.put("part_size", item.partSize);
        v.put("access_key", item.accessKey);
        v.put("endpoint", item.endpoint);
        v.put("security_token", item.securityToken);
        v.put("expiration", item.expiration);
        v.put("object_key", item.objectKey);
        v.put("content_type", item.contentType);
        v.put("callback_url", item.callbackUrl);
        v.put("error_message", item.errorMessage);
        v.put("deleted", item.deleted ? 1 : 0);
        return v;
    }

    @Override
    public OssTaskRecord cursorToItem(Cursor c) {
        OssTaskRecord r = new OssTaskRecord();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so every
        // cursor passed in must include all of this table's columns.
        r.taskId = c.getLong(c.getColumnIndexOrThrow("task_id"));
        r.uniqueKey = c.getString(c.getColumnIndexOrThrow("unique_key"));
        r.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
        r.sourcePath = c.getString(c.getColumnIndexOrThrow("source_path"));
        r.encodedPath = c.getString(c.getColumnIndexOrThrow("encoded_path"));
        r.fileSize = c.getLong(c.getColumnIndexOrThrow("file_size"));
        r.paused = c.getInt(c.getColumnIndexOrThrow("paused")) == 1;
        r.finished = c.getInt(c.getColumnIndexOrThrow("finished")) == 1;
        r.failed = c.getInt(c.getColumnIndexOrThrow("failed")) == 1;
        r.bucket = c.getString(c.getColumnIndexOrThrow("bucket"));
        r.region = c.getString(c.getColumnIndexOrThrow("region"));
        r.partSize = c.getLong(c.getColumnIndexOrThrow("part_size"));
        r.accessKey = c.getString(c.getColumnIndexOrThrow("access_key"));
        r.endpoint = c.getString(c.getColumnIndexOrThrow("endpoint"));
        r.securityToken = c.getString(c.getColumnIndexOrThrow("security_token"));
        r.expiration = c.getString(c.getColumnIndexOrThrow("expiration"));
        r.objectKey = c.getString(c.getColumnIndexOrThrow("object_key"));
        r.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
        r.callbackUrl = c.getString(c.getColumnIndexOrThrow("callback_url"));
        r.errorMessage = c.getString(c.getColumnIndexOrThrow("error_message"));
        r.deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) == 1;
        return r;
    }

    @Override
    public void updateItem(OssTaskRecord item) {
        // Matches on unique_key, not task_id, so the item only needs its key set; a record with a
        // changed key updates no existing row.
        updateByField("unique_key", item.uniqueKey, itemToContentValues(item));
    }

    @Override
    public void removeItem(OssTaskRecord item) {
        // Deletes every row with the item's key, which the unique constraint limits to one.
        removeItemsByField("unique_key", item.uniqueKey);
    }
}
