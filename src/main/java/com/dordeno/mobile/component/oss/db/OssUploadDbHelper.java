/*
 * Holds one process-wide SQLiteOpenHelper for the upload database. init stores the application
 * context, and getInstance builds the helper from it on first use. onCreate makes three tables at
 * once, onUpgrade adds them step by step from older versions, and a downgrade rebuilds upload_info
 * empty. closeInstance closes the database and clears the singleton, so the next getInstance opens
 * a fresh helper.
 */
package com.dordeno.mobile.component.oss.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OssUploadDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "qv_oss_upload.db";
    public static final int DATABASE_VERSION = 4;

    /**
     * Set by getInstance and cleared by closeInstance.
     */
    public static OssUploadDbHelper instance;

    public static Context appContext;

    public OssUploadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static OssUploadDbHelper getInstance() {
        if (instance == null) {
            synchronized (OssUploadDbHelper.class) {
                if (instance == null) {
                    // Without a prior init no helper is created, and null is returned on every
                    // call until init runs.
                    if (appContext != null) {
                        instance = new OssUploadDbHelper(appContext);
                    }
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        if (appContext == null) {
            synchronized (OssUploadDbHelper.class) {
                if (appContext == null && context != null) {
                    // The application context is kept so the long-lived singleton does not hold on
                    // to an Activity.
                    appContext = context.getApplicationContext();
                }
            }
        }
    }

    public final void createTable(SQLiteDatabase db) {
        try {
            // Errors from the statement are printed and swallowed, so a failure leaves the schema
            // unchanged without notice.
            db.execSQL(PeriodParser.upgradeTableSql());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    public static synchronized void closeInstance() {
        if (instance != null) {
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    /**
     * 移除数据库
     */
    public static void deleteDatabase(Context context) {
        try {
            context.deleteDatabase(DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PeriodParser.createTableSql());
        db.execSQL(ClipUtils.createTableSql());
        db.execSQL(UploadInfoTable.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version-1 database creates the ClipUtils table, then
        // upload_info, then drops and recreates upload_info; a version-3 database runs only the
        // last step.
        if (oldVersion < 2) {
            db.execSQL(ClipUtils.createTableSql());
        }
        if (oldVersion < 3) {
            db.execSQL(UploadInfoTable.createTableSql());
        }
        if (oldVersion < 4) {
            // Dropping upload_info discards every stored upload row; the other tables keep their
            // data.
            db.execSQL(UploadInfoTable.dropTableSql());
            db.execSQL(UploadInfoTable.createTableSql());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade, whatever the versions, empties upload_info and leaves the other tables as
        // they are.
        db.execSQL(UploadInfoTable.dropTableSql());
        db.execSQL(UploadInfoTable.createTableSql());
    }
}
