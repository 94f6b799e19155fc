/*
 * Provides one shared SQLiteOpenHelper for the template database, built lazily from an application
 * context that has to be set first through setAppContext. Until that context exists, getInstance
 * returns null. closeDB closes the writable database and clears the instance, so the next
 * getInstance builds a new helper. All table work is handed to XytInfoDao: creating and
 * downgrading rebuild its table, and upgrading runs version-gated steps in ascending order.
 */
package com.dordeno.engine.component.template.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XytManagerDBHelper extends SQLiteOpenHelper {
    //资源库版本号
    private static final int DB_VERSION = 6;
    //数据库名
    private static final String DATABASE_NAME = "qv_xyt.db";

    public static Context appContext;

    //单例模式
    private static volatile XytManagerDBHelper instance = null;

    /**
     * 得到XytManagerDBHelper实例对象
     */
    public static XytManagerDBHelper getInstance() {
        // The volatile field is read once into a local, so the unsynchronized fast path costs a
        // single volatile read.
        XytManagerDBHelper xytDBHelper = instance;
        if (xytDBHelper == null) {
            synchronized (XytManagerDBHelper.class) {
                xytDBHelper = instance;
                // With no context set yet, nothing is built and the method returns null rather
                // than failing.
                if (xytDBHelper == null && appContext != null) {
                    instance = new XytManagerDBHelper(appContext);
                }
            }
        }
        return instance;
    }

    public static void setAppContext(Context appCon) {
        if (appContext == null) {
            synchronized (XytManagerDBHelper.class) {
                // Only the first non-null context is kept and later calls are ignored; storing its
                // application context keeps this static field from holding a shorter-lived
                // context.
                if (appContext == null && null != appCon)
                    appContext = appCon.getApplicationContext();
            }
        }
    }

    public static synchronized void closeDB() {
        if (instance != null) {
            try {
                // getWritableDatabase may have to open the database just so it can be closed here;
                // any failure is only logged, and the instance is cleared either way.
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    public static void deleteDB(Context context) {
        try {
            context.deleteDatabase(DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private XytManagerDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createAllTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase verion, int oldVersion, int newVerson) {
        // The steps add up rather than exclude each other: from version 2 all three blocks run,
        // from version 4 only the last one, and from version 5 nothing runs at all.
        if (oldVersion < 3) {
            verion.execSQL("DROP TABLE IF EXISTS \"xyt_info\"");
            dropAllTables(verion);
            createAllTables(verion);
        }
        if (oldVersion < 4) {
            // A failing ALTER is only logged, so the later steps still run.
            try {
                String sql = "ALTER TABLE xyt_info_v2" +
                        " ADD " + XytInfoDao.TemplateDefault.columnName + " INTEGER DEFAULT 0;";
                verion.execSQL(sql);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 5) {
            verion.execSQL("DROP TABLE IF EXISTS " + "\"" + "xyt_zip" + "\"");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase verion, int oldVersion, int newVersion) {
        // Downgrading throws away all stored rows and recreates the tables empty.
        dropAllTables(verion);
        createAllTables(verion);
    }

    public static void createAllTables(SQLiteDatabase db) {
        XytInfoDao.createTable(db);
    }

    public static void dropAllTables(SQLiteDatabase db) {
        XytInfoDao.dropTable(db);
    }
}
