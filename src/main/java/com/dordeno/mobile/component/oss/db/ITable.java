/*
 * Defines a table of T as two row-conversion hooks plus insert-or-update, update, delete and
 * equality lookups; DbTableBase implements everything except the conversions, updateItem and
 * removeItem.
 */
package com.dordeno.mobile.component.oss.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

interface ITable<T> {

    ContentValues itemToContentValues(T item);

    /**
     * Reads the row at the current position without moving or closing the cursor, since
     * cursorToList keeps iterating it.
     */
    T cursorToItem(Cursor cursor);

    /**
     * 增加多行数据,已存在则更新
     */
    void addItems(List<T> items);

    /**
     * 增加某一条数据,已存在则更新
     */
    long addItem(T item);

    /**
     * 更新某一条数据
     */
    void updateItem(T item);

    /**
     * 更新某些条数据
     */
    void updateMultipleItems(List<T> items);

    /**
     * 删除某一条数据
     */
    void removeItem(T item);

    /**
     * 根据条件查找
     */
    List<T> getItemsByField(String field, String value);

    /**
     * 查找所有数据
     */
    List<T> getAllItem();

    void removeItemsByField(String field, String value);

    /**
     * Deletes rows matching any listed value; an empty list deletes nothing.
     */
    void removeItemsByField(String field, List<String> values);
}
