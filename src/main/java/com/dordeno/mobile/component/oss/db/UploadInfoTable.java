/*
 * Stores UploadInfo objects as rows of upload_info. The column names differ from the fields they
 * hold: upload_net_url holds uploadId, bucket holds cloudPath and file_path holds localPath.
 * Callers look rows up and delete them by unique_key, while updateItem and removeItem match the
 * numeric id of a row already read back.
 */
package com.dordeno.mobile.component.oss.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.upload.UploadInfo;

public class UploadInfoTable extends DbTableBase<UploadInfo> {

    public static final String TABLE_NAME = "upload_info";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UNIQUE_KEY = "unique_key";
    public static final String COLUMN_UPLOAD_NET_URL = "upload_net_url";
    public static final String COLUMN_BUCKET = "bucket";
    public static final String COLUMN_FILE_PATH = "file_path";

    /**
     * These static fields are recomputed on every cursorToItem call and shared by all instances.
     */
    public static int idColumnIndex;
    public static int uniqueKeyColumnIndex;
    public static int uploadNetUrlColumnIndex;
    public static int bucketColumnIndex;
    public static int filePathColumnIndex;

    /**
     * id is the integer primary key, so SQLite assigns it when itemToContentValues leaves it out.
     * unique_key is unique, so addItem's replace swaps the row of a key added again for the new one.
     */
    public static String createTableSql() {
        return "create table if not exists " + TABLE_NAME + " ("
                + COLUMN_ID + " integer primary key, "
                + COLUMN_UNIQUE_KEY + " varchar not null unique, "
                + COLUMN_UPLOAD_NET_URL + " varchar not null, "
                + COLUMN_BUCKET + " varchar not null, "
                + COLUMN_FILE_PATH + " varchar not null);";
    }

    public static String dropTableSql() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues itemToContentValues(UploadInfo item) {
        ContentValues values = new ContentValues();
        // Every column is declared not null, so a null field makes the insert or update fail.
        values.put(COLUMN_UNIQUE_KEY, item.uniqueKey);
        values.put(COLUMN_UPLOAD_NET_URL, item.uploadId);
        values.put(COLUMN_BUCKET, item.cloudPath);
        values.put(COLUMN_FILE_PATH, item.localPath);
        return values;
    }

    @Override
    public UploadInfo cursorToItem(Cursor mCursor) {
        UploadInfo item = new UploadInfo();
        // getColumnIndex returns -1 for a column the cursor lacks; the queries here select every
        // column, so each index is found.
        idColumnIndex = mCursor.getColumnIndex(COLUMN_ID);
        uniqueKeyColumnIndex = mCursor.getColumnIndex(COLUMN_UNIQUE_KEY);
        uploadNetUrlColumnIndex = mCursor.getColumnIndex(COLUMN_UPLOAD_NET_URL);
        bucketColumnIndex = mCursor.getColumnIndex(COLUMN_BUCKET);
        filePathColumnIndex = mCursor.getColumnIndex(COLUMN_FILE_PATH);

        item.id = mCursor.getInt(idColumnIndex);
        item.uniqueKey = mCursor.getString(uniqueKeyColumnIndex);
        item.uploadId = mCursor.getString(uploadNetUrlColumnIndex);
        item.cloudPath = mCursor.getString(bucketColumnIndex);
        item.localPath = mCursor.getString(filePathColumnIndex);

        return item;
    }

    /**
     * A failure is printed and the transaction rolls back. String.valueOf turns a null key into
     * the text "null", which then matches only a row stored with that text.
     */
    public void deleteByUniqueKey(String uniqueKey) {
        try {
            beginTransaction();
            database.delete(TABLE_NAME, COLUMN_UNIQUE_KEY + " =?", new String[]{String.valueOf(uniqueKey)});
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    /**
     * Returns the matching row, or null when no row matches or the query fails; the unique
     * constraint allows at most one match.
     */
    public UploadInfo findByUniqueKey(String unique_key) {
        UploadInfo result = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where unique_key =?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(unique_key)});
            if (cursor.moveToFirst()) {
                result = cursorToItem(cursor);
            }else{
                cursor.close();
                return null;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void updateItem(UploadInfo item) {
        ContentValues values = itemToContentValues(item);
        String whereClause = COLUMN_ID + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(item.id)
        };
        this.database.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    @Override
    public void removeItem(UploadInfo item) {
        // Like updateItem, this matches on id, so an item whose id has no row deletes nothing.
        database.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{item.id + ""});
    }
}
