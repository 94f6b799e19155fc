/*
 * Room-style data access object for the CreditInfo table, built on a RoomDatabase that the
 * constructor receives and shares with its three adapters. Writes run the insert or update adapter
 * inside a transaction, and the read maps the first row to a CreditInfo. insertCreditInfo
 * delegates to CreditInfoUpsert, which calls getFirstCreditInfo and then insert or update on this
 * same object.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valmenix.zoo.base.template.db.CreditInfo;
import com.valmenix.zoo.base.template.db.CreditInfoDao;

import java.util.Collections;
import java.util.List;

public final class CreditInfoDaoImpl implements CreditInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CreditInfo> __insertionAdapterOfCreditInfo;

  public final EntityDeletionOrUpdateAdapter<CreditInfo> __updateAdapterOfCreditInfo;

  public CreditInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) binds NULL when id is 0, so an unsaved object whose id is still 0 stores NULL
    // in id rather than 0; OR REPLACE swaps out any row that clashes on a constraint.
    this.__insertionAdapterOfCreditInfo = new EntityInsertionAdapter<CreditInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CreditInfo` (`id`,`creditCount`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CreditInfo value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.creditCount);
      }
    };
    // The id is bound both as the new value and in the WHERE clause, so an update never changes a
    // row's id; if no row has that id, nothing changes.
    this.__updateAdapterOfCreditInfo = new EntityDeletionOrUpdateAdapter<CreditInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CreditInfo` SET `id` = ?,`creditCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CreditInfo value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.creditCount);
        stmt.bindLong(3, value.id);
      }
    };
  }

  @Override
  public void insert(final CreditInfo creditInfo) {
    // setTransactionSuccessful runs only if the adapter call returns, so a thrown error makes
    // endTransaction roll back instead of commit.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCreditInfo.insert(creditInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CreditInfo creditInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCreditInfo.handle(creditInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCreditInfo(int creditCount) {
    // The read and the write below run as separate transactions, one per DAO call.
    CreditInfoUpsert.upsertCreditCount(CreditInfoDaoImpl.this, creditCount);
  }

  @Override
  public CreditInfo getFirstCreditInfo() {
    // Returns null on an empty table; without ORDER BY, which row counts as first is up to SQLite.
    final String _sql = "SELECT * FROM CreditInfo LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, and a missing column throws instead of reading the wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreditCount = CursorUtil.getColumnIndexOrThrow(_cursor, "creditCount");
      final CreditInfo _result;
      if (_cursor.moveToFirst()) {
        _result = new CreditInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.creditCount = _cursor.getInt(_cursorIndexOfCreditCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and pooled query are released in finally, so they are freed even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity uses only int columns, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
