/*
 * Gives generic SQLite table access over the one writable database held by OssUploadDbHelper.
 * Subclasses supply the table name and the conversions between an item and a row, and the base
 * methods run queries, inserts, updates and deletes on them. Lookups and deletes build a "field=?"
 * selection and bind only the value. The database is fetched when a table object is constructed,
 * so OssUploadDbHelper.init must run first; before that getInstance returns null and construction
 * throws.
 */
package com.dordeno.mobile.component.oss.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class DbTableBase<T> implements ITable<T> {
    public SQLiteDatabase database = OssUploadDbHelper.getInstance().getWritableDatabase();

    public abstract String getTableName();

    /**
     * Reads from the cursor's current position to its end, then closes it, so callers must not use
     * the cursor afterwards; an empty result gives an empty list.
     */
    public List<T> cursorToList(Cursor mCursor) {
        List<T> items = new ArrayList<>();

        while (mCursor.moveToNext()) {
            items.add(cursorToItem(mCursor));
        }
        mCursor.close();
        return items;
    }

    public void updateByField(String strField, String strFieldVal, ContentValues values) {
        // The field name is pasted into the SQL and only the value is bound, so strField must be a
        // real column name.
        String whereClause = strField + "=?";
        String[] whereArgs = new String[]{strFieldVal};
        database.update(getTableName(), values, whereClause, whereArgs);
    }

    @Override
    public void addItems(List<T> items) {
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public long addItem(T item) {
        ContentValues values = itemToContentValues(item);
        // replace inserts, or deletes any row that clashes on a unique column and inserts the new
        // one; it returns the new row id, or -1 if the write fails.
        return database.replace(getTableName(), null, values);
    }

    @Override
    public void updateMultipleItems(List<T> items) {

        for (T item : items) {
            updateItem(item);
        }

    }

    @Override
    public List<T> getItemsByField(String strField, String strFieldVal) {
        String selection = strField + "=?";
        String[] selectArgs = new String[]{
                strFieldVal,
        };
        Cursor mCursor = database.query(getTableName(), null, selection, selectArgs, null, null, null);
        return cursorToList(mCursor);
    }

    @Override
    public List<T> getAllItem() {
        Cursor mCursor = database.query(getTableName(), null, null, null, null, null, null);
        return cursorToList(mCursor);
    }

    @Override
    public void removeItemsByField(String strField, String strFieldVal) {
        String selection = strField + "=?";
        String[] selectArgs = new String[]{
                strFieldVal,
        };
        database.delete(getTableName(), selection, selectArgs);
    }

    @Override
    public void removeItemsByField(String strField, List<String> strFieldVals) {
        // All deletions share one transaction. An exception is printed and not rethrown, and
        // because setTransactionSuccessful is then skipped, endTransaction rolls back every
        // deletion in the batch.
        database.beginTransaction();
        try {
            for (String strFieldVal : strFieldVals) {
                removeItemsByField(strField, strFieldVal);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lets subclasses group their own statements; each begin must be paired with endTransaction,
     * and only marked-successful work is kept.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
