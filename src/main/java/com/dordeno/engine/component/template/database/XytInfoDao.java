/*
 * Maps XytInfo objects to rows and back, with each column name defined once as a Property that
 * createTable, values and read all use, so a new column must be added in all three. Each public
 * instance method gets the database through db() and does nothing, or returns an empty list, when
 * it is null. Batch add, update and remove all go through eachInTransaction, so a batch is
 * committed as a whole or not at all. createTable and dropTable are static and use the database
 * the caller passes in.
 */
package com.dordeno.engine.component.template.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordeno.engine.component.template.model.XytInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The table of local templates (xyt files), one row a template, in XytManagerDBHelper's database.
 */
public class XytInfoDao {
    /**
     * Used by createTable, dropTable and every query, so changing it points all of them at a
     * different table and leaves the rows of the old one untouched.
     */
    public static final String TABLE_NAME = "xyt_info_v2";

    /**
     * Wraps just a column name so the constants below can build SQL text; the constructor is
     * package-private, so only this package can make new ones.
     */
    public static class Property {
        public final String columnName;

        Property(String columnName) {
            this.columnName = columnName;
        }
    }

    /**
     * The AUTOINCREMENT primary key: values() never writes it, so SQLite assigns it on insert,
     * addItems copies it into info.id and read fills it back.
     */
    public static final Property Id = new Property("_id");
    public static final Property XytZipttId = new Property("xyt_zip_ttid");
    public static final Property TtidHexStr = new Property("ttid_hex_str");
    /**
     * updateMultipleItems matches rows by this column, so every row sharing a ttidLong receives
     * the same values.
     */
    public static final Property TtidLong = new Property("ttid_long");
    public static final Property SubPasterId = new Property("sub_paster_id");
    public static final Property Title = new Property("title");
    public static final Property NeedDownload = new Property("need_download");
    /**
     * removeItems deletes by this column when an item has no id, which removes every row with that
     * path.
     */
    public static final Property FilePath = new Property("file_path");
    public static final Property FileName = new Property("file_name");
    public static final Property FromType = new Property("from_type");
    public static final Property TemplateType = new Property("template_type");
    public static final Property Version = new Property("version");
    public static final Property CatagoryID = new Property("catagory_id");
    public static final Property ExtraInfo = new Property("extra_info");
    public static final Property LayoutFlag = new Property("layout_flag");
    public static final Property StreamWidth = new Property("stream_width");
    public static final Property StreamHeight = new Property("stream_height");
    public static final Property ConfigureCount = new Property("configure_count");
    public static final Property CreateTime = new Property("create_time");
    /**
     * The only column with a DEFAULT (0); values() always writes it, so rows inserted through this
     * class never rely on that default.
     */
    public static final Property TemplateDefault = new Property("template_default");

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeat calls harmless but never changes an existing table, so after
        // a new column is added an old table lacks it and read throws from getColumnIndexOrThrow
        // until the table is dropped and recreated.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + Id.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + XytZipttId.columnName + " TEXT, "
                + TtidHexStr.columnName + " TEXT, "
                + TtidLong.columnName + " INTEGER, "
                + SubPasterId.columnName + " TEXT, "
                + Title.columnName + " TEXT, "
                + NeedDownload.columnName + " INTEGER, "
                + FilePath.columnName + " TEXT, "
                + FileName.columnName + " TEXT, "
                + FromType.columnName + " INTEGER, "
                + TemplateType.columnName + " INTEGER, "
                + Version.columnName + " INTEGER, "
                + CatagoryID.columnName + " INTEGER, "
                + ExtraInfo.columnName + " TEXT, "
                + LayoutFlag.columnName + " INTEGER, "
                + StreamWidth.columnName + " INTEGER, "
                + StreamHeight.columnName + " INTEGER, "
                + ConfigureCount.columnName + " INTEGER, "
                + CreateTime.columnName + " INTEGER, "
                + TemplateDefault.columnName + " INTEGER DEFAULT 0)");
    }

    /**
     * Loses every stored row; createTable must run again before any instance method is used.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Null when XytManagerDBHelper.getInstance() returns null, which is why every caller checks
     * the result.
     */
    private SQLiteDatabase db() {
        XytManagerDBHelper helper = XytManagerDBHelper.getInstance();
        return helper == null ? null : helper.getWritableDatabase();
    }

    /**
     * Returns every row in the table's own order (no ORDER BY), one XytInfo per row with id set;
     * never returns null.
     */
    public List<XytInfo> getAllItem() {
        List<XytInfo> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // All-null arguments select every column and row; try-with-resources closes the cursor
        // even when read throws on a missing column.
        try (Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    /**
     * Writes the row id that insert returns into info.id; insert reports failure by returning -1,
     * and that -1 is stored instead of an exception being raised.
     */
    public void addItems(List<XytInfo> items) {
        eachInTransaction(items, (db, info) -> info.id = db.insert(TABLE_NAME, null, values(info)));
    }

    /**
     * Matches by ttidLong, not id, so an item whose ttidLong has no row changes nothing, and since
     * values() omits _id every matched row keeps its id while all other columns are rewritten.
     */
    public void updateMultipleItems(List<XytInfo> items) {
        eachInTransaction(items, (db, info) ->
                db.update(TABLE_NAME, values(info), TtidLong.columnName + " = ?", new String[]{String.valueOf(info.ttidLong)}));
    }

    /**
     * Deletes by id when the item has one (id is a boxed Long here), otherwise by file path.
     */
    public void removeItems(List<XytInfo> items) {
        eachInTransaction(items, (db, info) -> {
            if (info.id != null) {
                db.delete(TABLE_NAME, Id.columnName + " = ?", new String[]{String.valueOf(info.id)});
            } else {
                db.delete(TABLE_NAME, FilePath.columnName + " = ?", new String[]{String.valueOf(info.filePath)});
            }
        });
    }

    /** Makes the change for each item, all in one transaction. */
    private void eachInTransaction(List<XytInfo> items, BiConsumer<SQLiteDatabase, XytInfo> change) {
        SQLiteDatabase db = db();
        // A null or empty list returns before any transaction starts, so nothing is opened.
        if (db == null || items == null || items.isEmpty()) {
            return;
        }
        // If change throws on, say, the second of three items, setTransactionSuccessful is
        // skipped, endTransaction rolls back the first item's change too, and the exception
        // reaches the caller.
        db.beginTransaction();
        try {
            for (XytInfo info : items) {
                change.accept(db, info);
            }
            // Reached only after every item is processed; endTransaction then commits.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * columnName goes into the SQL text and only value is bound, so columnName must be one of this
     * table's columns, such as TtidHexStr.columnName; an unknown name makes delete throw, and
     * every matching row is removed.
     */
    public void removeItemsByField(String columnName, String value) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete(TABLE_NAME, columnName + " = ?", new String[]{value});
    }

    /**
     * Covers every column except _id; insert and update both use it, so an update rewrites all
     * these columns at once.
     */
    private static ContentValues values(XytInfo info) {
        ContentValues values = new ContentValues();
        values.put(XytZipttId.columnName, info.xytZipttId);
        values.put(TtidHexStr.columnName, info.ttidHexStr);
        values.put(TtidLong.columnName, info.ttidLong);
        values.put(SubPasterId.columnName, info.subPasterId);
        values.put(Title.columnName, info.title);
        // Booleans are stored as 1 or 0 here and read back as != 0.
        values.put(NeedDownload.columnName, info.needDownload ? 1 : 0);
        values.put(FilePath.columnName, info.filePath);
        values.put(FileName.columnName, info.fileName);
        values.put(FromType.columnName, info.fromType);
        values.put(TemplateType.columnName, info.templateType);
        values.put(Version.columnName, info.version);
        values.put(CatagoryID.columnName, info.catagoryID);
        values.put(ExtraInfo.columnName, info.extraInfo);
        values.put(LayoutFlag.columnName, info.layoutFlag);
        values.put(StreamWidth.columnName, info.streamWidth);
        values.put(StreamHeight.columnName, info.streamHeight);
        values.put(ConfigureCount.columnName, info.configureCount);
        values.put(CreateTime.columnName, info.createTime);
        values.put(TemplateDefault.columnName, info.templateDefault ? 1 : 0);
        return values;
    }

    /**
     * Finds each column by name, so the table's column order does not matter, but a missing column
     * throws IllegalArgumentException.
     */
    private static XytInfo read(Cursor c) {
        XytInfo info = new XytInfo();
        info.id = c.getLong(c.getColumnIndexOrThrow(Id.columnName));
        info.xytZipttId = c.getString(c.getColumnIndexOrThrow(XytZipttId.columnName));
        info.ttidHexStr = c.getString(c.getColumnIndexOrThrow(TtidHexStr.columnName));
        info.ttidLong = c.getLong(c.getColumnIndexOrThrow(TtidLong.columnName));
        info.subPasterId = c.getString(c.getColumnIndexOrThrow(SubPasterId.columnName));
        info.title = c.getString(c.getColumnIndexOrThrow(Title.columnName));
        info.needDownload = c.getInt(c.getColumnIndexOrThrow(NeedDownload.columnName)) != 0;
        info.filePath = c.getString(c.getColumnIndexOrThrow(FilePath.columnName));
        info.fileName = c.getString(c.getColumnIndexOrThrow(FileName.columnName));
        info.fromType = c.getInt(c.getColumnIndexOrThrow(FromType.columnName));
        info.templateType = c.getInt(c.getColumnIndexOrThrow(TemplateType.columnName));
        info.version = c.getInt(c.getColumnIndexOrThrow(Version.columnName));
        info.catagoryID = c.getInt(c.getColumnIndexOrThrow(CatagoryID.columnName));
        info.extraInfo = c.getString(c.getColumnIndexOrThrow(ExtraInfo.columnName));
        info.layoutFlag = c.getInt(c.getColumnIndexOrThrow(LayoutFlag.columnName));
        info.streamWidth = c.getInt(c.getColumnIndexOrThrow(StreamWidth.columnName));
        info.streamHeight = c.getInt(c.getColumnIndexOrThrow(StreamHeight.columnName));
        info.configureCount = c.getInt(c.getColumnIndexOrThrow(ConfigureCount.columnName));
        info.createTime = c.getLong(c.getColumnIndexOrThrow(CreateTime.columnName));
        info.templateDefault = c.getInt(c.getColumnIndexOrThrow(TemplateDefault.columnName)) != 0;
        return info;
    }
}
