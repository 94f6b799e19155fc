/*
 * Runs SQL against the QEDBClip table, which holds an id and a url per row. Reads acquire a
 * RoomSQLiteQuery, read it through a cursor and release it in finally. Writes run in their own
 * transaction, which is rolled back unless setTransactionSuccessful is reached. Each method first
 * asserts that it is not called inside a suspending transaction. The two delete statements are
 * prepared once and reused through execute.
 */
package app.project.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valmenix.zoo.base.project.engine.QEDBClip;
import com.valmenix.zoo.base.project.engine.QEDBClipDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed implementation of QEDBClipDao over the QEDBClip table (clip id and file url).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipDaoImpl implements QEDBClipDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QEDBClip> __insertionAdapterOfQEDBClip;

  private final EntityDeletionOrUpdateAdapter<QEDBClip> __updateAdapterOfQEDBClip;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllClip;

  private final SharedSQLiteStatement __preparedStmtOfDeleteClip;

  public ClipDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQEDBClip = new EntityInsertionAdapter<QEDBClip>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a clash on a key replaces the old row instead of failing.
        return "INSERT OR REPLACE INTO `QEDBClip` (`_id`,`url`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBClip value) {
        bindClip(stmt, value);
      }
    };
    this.__updateAdapterOfQEDBClip = new EntityDeletionOrUpdateAdapter<QEDBClip>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint clash fails this statement. The WHERE takes the same _id as
        // the SET, bound in slot 3.
        return "UPDATE OR ABORT `QEDBClip` SET `_id` = ?,`url` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBClip value) {
        bindClip(stmt, value);
        // A null _id binds NULL, which the = in the WHERE never matches, so no row changes.
        if (value._id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value._id);
        }
      }
    };
    this.__preparedStmtOfDeleteAllClip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM QEDBClip";
      }
    };
    this.__preparedStmtOfDeleteClip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM QEDBClip WHERE _id = ?";
      }
    };
  }

  // Shared by insert and update. It binds _id to slot 1 and url to slot 2, using NULL for a
  // missing value.
  private static void bindClip(SupportSQLiteStatement stmt, QEDBClip value) {
    if (value._id == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value._id);
    }
    if (value.url == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.url);
    }
  }

  @Override
  public List<QEDBClip> getAllProjects() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM QEDBClip", 0));
  }

  @Override
  public List<QEDBClip> getAllProjectsById(long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM QEDBClip WHERE _id =?", 1);
    _statement.bindLong(1, id);
    return query(_statement);
  }

  @Override
  public List<QEDBClip> getAllProjectsByUrl(String url) {
    // A null url binds NULL, and url = NULL matches nothing, so the list comes back empty.
    return query(byUrl("SELECT * FROM QEDBClip WHERE url =?", url));
  }

  @Override
  public QEDBClip getClip(String url) {
    final List<QEDBClip> _list = query(byUrl("SELECT * FROM QEDBClip WHERE url = ?", url));
    // When several rows share a url, the first row the cursor returns wins. No match gives null.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public long getClipID(String strClipURL) {
    final RoomSQLiteQuery _statement = byUrl("SELECT _id FROM QEDBClip WHERE url = ?", strClipURL);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A url with no row gives 0.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getClipURL(long nClipID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT url FROM QEDBClip WHERE _id = ?", 1);
    _statement.bindLong(1, nClipID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Gives null both when no row has this id and when that row's url is NULL.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertClip(QEDBClip dbClip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id SQLite assigned to the inserted row.
      final long _result = __insertionAdapterOfQEDBClip.insertAndReturnId(dbClip);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertClipList(List<QEDBClip> dbClip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQEDBClip.insert(dbClip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateClip(QEDBClip dbClip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE for this clip. The count of changed rows it returns is
      // dropped.
      __updateAdapterOfQEDBClip.handle(dbClip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllClip() {
    execute(__preparedStmtOfDeleteAllClip, null);
  }

  @Override
  public void deleteClip(long clipId) {
    execute(__preparedStmtOfDeleteClip, clipId);
  }

  // Shared by both deletes. A null arg leaves the statement unbound, since DELETE FROM QEDBClip
  // has no placeholder; otherwise the id fills slot 1. The statement goes back to its holder in
  // finally, even if the delete throws.
  private void execute(SharedSQLiteStatement statement, Long arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (arg != null) {
      _stmt.bindLong(1, arg);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  // Acquires a one-argument query and binds the url, or NULL when the url is null.
  private static RoomSQLiteQuery byUrl(String sql, String url) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    return _statement;
  }

  private List<QEDBClip> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // Sized to the row count. An empty result gives an empty list, not null.
      final List<QEDBClip> _result = new ArrayList<QEDBClip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QEDBClip _item = new QEDBClip();
        _item._id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because the columns hold only numbers and text.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
