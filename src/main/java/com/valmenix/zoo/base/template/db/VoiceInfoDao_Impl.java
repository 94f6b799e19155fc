package com.valmenix.zoo.base.template.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the DBVoiceInfo table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VoiceInfoDao_Impl implements VoiceInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBVoiceInfo> __insertionAdapterOfDBVoiceInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelPrjByKey;

  public VoiceInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBVoiceInfo = new EntityInsertionAdapter<DBVoiceInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DBVoiceInfo` (`id`,`filePath`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBVoiceInfo value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
      }
    };
    this.__preparedStmtOfDelPrjByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DBVoiceInfo WHERE id = ?";
      }
    };
  }

  @Override
  public List<DBVoiceInfo> queryAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM DBVoiceInfo", 0));
  }

  @Override
  public DBVoiceInfo query(long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DBVoiceInfo WHERE id = ?", 1);
    _statement.bindLong(1, id);
    final List<DBVoiceInfo> _list = query(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public DBVoiceInfo query(String filePath) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DBVoiceInfo WHERE filePath = ?", 1);
    if (filePath == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, filePath);
    }
    final List<DBVoiceInfo> _list = query(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public void insertOrReplace(List<? extends DBVoiceInfo> dbVoiceInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBVoiceInfo.insert(dbVoiceInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrReplace(DBVoiceInfo dbVoiceInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDBVoiceInfo.insertAndReturnId(dbVoiceInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delPrjByKey(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelPrjByKey.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelPrjByKey.release(_stmt);
    }
  }

  private List<DBVoiceInfo> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final List<DBVoiceInfo> _result = new ArrayList<DBVoiceInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBVoiceInfo _item = new DBVoiceInfo();
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.filePath = _cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
