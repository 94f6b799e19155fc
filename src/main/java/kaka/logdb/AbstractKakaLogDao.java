/*
 * Data access for one SQLite log table with an autoincrement id, a text payload and a non-null
 * creation time. Entities become rows through toContentValues and come back through readEntity,
 * both driven by the Property constants. Batch writes run in one transaction. Retention is
 * enforced by age with deleteBefore and by count with deleteOverLimit, which wipes the table on an
 * allocation-style failure.
 */
package kaka.logdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import analytics.AnalysisFacade;

import com.kaka.analysis.mobile.ub.db.KakaLogEntity;
import com.kaka.analysis.mobile.ub.db.dao.Order;

import dbmeta.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractKakaLogDao {

    public static final String tableName = "kaka_log";

    public SQLiteDatabase db;

    public AbstractKakaLogDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS \"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless, and the column order here fixes the cursor
     * positions that readEntity reads.
     */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        StringBuilder sb = new StringBuilder();
        sb.append(constraint);
        sb.append("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName).append("\" (");

        sb.append("\"").append(idProperty.columnName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        sb.append("\"").append(dataProperty.columnName).append("\" TEXT,");
        sb.append("\"").append(createTimeProperty.columnName).append("\" INTEGER NOT NULL ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Uses SQLite replace, so a row with the same id is overwritten, and an entity without an id
     * gets a fresh one.
     */
    public final long insertOrReplace(KakaLogEntity entity) {
        return db.replace(tableName, null, toContentValues(entity));
    }

    public final int deleteEntity(KakaLogEntity entity) {
        return db.delete(tableName, idProperty.columnName + "=?", new String[]{entity.getId() + ""});
    }

    /**
     * If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back the
     * whole batch. endTransaction sits in its own try so it still runs after a failure.
     */
    public void deleteEntitiesInTx(List<KakaLogEntity> entities) {
        try {
            db.beginTransaction();
            for (KakaLogEntity entity : entities) {
                deleteEntity(entity);
            }
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
        }
        try {
            db.endTransaction();
        } catch (Exception ignore) {
        }
    }

    /**
     * Same all-or-nothing pattern as deleteEntitiesInTx: one failing replace rolls back every row
     * in the list.
     */
    public void insertOrReplaceEntitiesInTx(List<KakaLogEntity> entities) {
        try {
            db.beginTransaction();
            for (KakaLogEntity entity : entities) {
                insertOrReplace(entity);
            }
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
        }
        try {
            db.endTransaction();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Null columns select every column in table order, which readEntity needs. After an error, the
     * rows read so far are returned, never null.
     */
    public List<KakaLogEntity> queryList(Order order, int limit) {
        List<KakaLogEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, null, null, null, null, createTimeProperty.columnName + " " + order.getValue(), String.valueOf(limit));
            while (cursor.moveToNext()) {
                KakaLogEntity entity = readEntity(cursor);
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
        return list;
    }

    public int deleteBefore(long time) {
        return db.delete(tableName, createTimeProperty.columnName + "<?", new String[]{time + ""});
    }

    public long deleteOverLimit(int limit) {
        long count = 0;
        try {
            // Ranks rows newest first and keeps only limit of them, so the last row holds the
            // cutoff time. Example: with limit 3 and times 10, 9, 8, 7, 6, the cutoff is 8 and
            // rows 7 and 6 are deleted. Rows tied with the cutoff survive, and with at most limit
            // rows nothing is deleted.
            Cursor cursor = db.query(tableName, new String[]{createTimeProperty.columnName}, null, null, null, null, createTimeProperty.columnName + " " + Order.DESC, String.valueOf(limit));
            long time;
            try {
                // On an empty table the cursor has no row, so this read fails with a
                // RuntimeException that is handled below.
                cursor.moveToLast();
                time = cursor.getLong(cursor.getColumnIndex(createTimeProperty.columnName));
            } finally {
                cursor.close();
            }
            count = db.delete(tableName, createTimeProperty.columnName + "<?", new String[]{time + ""});
        } catch (RuntimeException e) {
            boolean containAllocation = false;
            if (e.getMessage() != null && e.getMessage().contains("allocate")) {
                containAllocation = true;
            }
            boolean exceptionAllocation = e.getClass().getSimpleName().contains("Allocation");
            if (containAllocation || exceptionAllocation) {
                //两个条件只要有一个成立了就删除
                try {
                    // Clears the whole table, then reports the exception class and message as an
                    // analytics event. Any other RuntimeException leaves count at 0.
                    count = db.delete(tableName, null, null);
                } catch (Exception ignore) {

                }
                HashMap<String, String> params = new HashMap<>();
                params.put("Exception", e.getClass().getSimpleName() + "," + e.getMessage());
                AnalysisFacade.trackEvent("KakaAnalysis_deleteOverflow_Exception", params);
            }
        }
        return count;
    }

    /**
     * A null or 0 id is left out so SQLite assigns the next autoincrement id. A null payload is
     * left out and stored as NULL.
     */
    public final ContentValues toContentValues(KakaLogEntity entity) {
        ContentValues values = new ContentValues();
        Long id = entity.id;
        if (id != null && id != 0) {
            values.put(idProperty.columnName, entity.id);
        }
        String data = entity.data;
        if (data != null) {
            values.put(dataProperty.columnName, data);
        }
        values.put(createTimeProperty.columnName, entity.createTime);
        return values;
    }

    /**
     * Reads by Property ordinal, so the cursor must list id, data and create_time in that order. A
     * NULL id or time comes back as null.
     */
    public final KakaLogEntity readEntity(Cursor cursor) {
        KakaLogEntity entity = new KakaLogEntity();
        entity.setId(cursor.isNull(idProperty.ordinal) ? null : cursor.getLong(idProperty.ordinal));
        entity.setData(cursor.getString(dataProperty.ordinal));
        entity.setCreateTime(cursor.isNull(createTimeProperty.ordinal) ? null : cursor.getLong(createTimeProperty.ordinal));
        return entity;
    }

    /**
     * Ordinal is the column position and columnName is the SQL name; keep both in step with
     * createTable.
     */
    public static final Property idProperty = new Property(0, Long.class, true, "id");
    public static final Property dataProperty = new Property(1, String.class, false, "data");
    public static final Property createTimeProperty = new Property(2, long.class, false, "create_time");


}
