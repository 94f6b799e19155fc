/*
 * Runs SQL against QEDBClipRef, where each row pairs a prj_id with a clip_id under its own _id.
 * Lookups filter by project, by clip, or by both. Deletes go by row, by clip or by project, or
 * clear the table. Each write runs in its own transaction, rolled back unless
 * setTransactionSuccessful is reached. Every query statement is released in finally after its
 * cursor closes.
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

import com.valmenix.zoo.base.project.engine.QEDBClipRef;
import com.valmenix.zoo.base.project.engine.QEDBClipRefDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-backed implementation of QEDBClipRefDao over the QEDBClipRef table, which links clips to
 * the projects that use them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipRefDaoImpl implements QEDBClipRefDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QEDBClipRef> __insertionAdapterOfQEDBClipRef;

  private final EntityDeletionOrUpdateAdapter<QEDBClipRef> __deletionAdapterOfQEDBClipRef;

  private final EntityDeletionOrUpdateAdapter<QEDBClipRef> __updateAdapterOfQEDBClipRef;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllClip;

  private final SharedSQLiteStatement __preparedStmtOfDelClipRefDBInfoByClipId;

  private final SharedSQLiteStatement __preparedStmtOfDelClipRefDBInfoByPrjId;

  public ClipRefDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQEDBClipRef = new EntityInsertionAdapter<QEDBClipRef>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a key clash replaces the old row rather than failing.
        return "INSERT OR REPLACE INTO `QEDBClipRef` (`_id`,`prj_id`,`clip_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBClipRef value) {
        bindRef(stmt, value);
      }
    };
    this.__deletionAdapterOfQEDBClipRef = new EntityDeletionOrUpdateAdapter<QEDBClipRef>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so a ref with a null _id deletes nothing.
        return "DELETE FROM `QEDBClipRef` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBClipRef value) {
        bindId(stmt, 1, value);
      }
    };
    this.__updateAdapterOfQEDBClipRef = new EntityDeletionOrUpdateAdapter<QEDBClipRef>(__db) {
      @Override
      public String createQuery() {
        // Four slots: the three new values, then the _id again for the WHERE.
        return "UPDATE OR ABORT `QEDBClipRef` SET `_id` = ?,`prj_id` = ?,`clip_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBClipRef value) {
        bindRef(stmt, value);
        // Slot 4 carries the same _id as slot 1, so a null _id updates no row.
        bindId(stmt, 4, value);
      }
    };
    this.__preparedStmtOfDeleteAllClip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM QEDBClipRef";
      }
    };
    this.__preparedStmtOfDelClipRefDBInfoByClipId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM QEDBClipRef WHERE clip_id = ?";
      }
    };
    this.__preparedStmtOfDelClipRefDBInfoByPrjId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM QEDBClipRef WHERE prj_id = ?";
      }
    };
  }

  // Binds _id at the given slot, or NULL when it is null. Insert and update use slot 1 and the
  // WHERE of update uses slot 4; delete uses slot 1.
  private static void bindId(SupportSQLiteStatement stmt, int index, QEDBClipRef value) {
    if (value._id == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value._id);
    }
  }

  private static void bindRef(SupportSQLiteStatement stmt, QEDBClipRef value) {
    bindId(stmt, 1, value);
    // prj_id and clip_id are bound without a null check, unlike _id.
    stmt.bindLong(2, value.prj_id);
    stmt.bindLong(3, value.clip_id);
  }

  @Override
  public List<QEDBClipRef> getAllProjects() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM QEDBClipRef", 0));
  }

  @Override
  public List<QEDBClipRef> getAllProjectsById(long id) {
    // Despite the method's name, this filters on clip_id, not _id. It lists every project ref to
    // one clip.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM QEDBClipRef WHERE clip_id = ?", 1);
    _statement.bindLong(1, id);
    return query(_statement);
  }

  @Override
  public List<QEDBClipRef> getClipListOfProject(long nProjectId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM QEDBClipRef WHERE prj_id = ?", 1);
    _statement.bindLong(1, nProjectId);
    return query(_statement);
  }

  @Override
  public List<QEDBClipRef> getClipListOfProject(long nProjectId, long clipId) {
    // Refs that link one project to one clip. More than one row means that pair is stored more
    // than once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM QEDBClipRef WHERE prj_id = ? AND clip_id = ?", 2);
    _statement.bindLong(1, nProjectId);
    _statement.bindLong(2, clipId);
    return query(_statement);
  }

  @Override
  public void insertClip(QEDBClipRef dbClip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A plain insert that returns no row id, unlike ClipDaoImpl.insertClip.
      __insertionAdapterOfQEDBClipRef.insert(dbClip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertClipList(List<QEDBClipRef> dbClip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All refs go in one transaction, so if any insert throws, none of the list is kept.
      __insertionAdapterOfQEDBClipRef.insert(dbClip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateClip(QEDBClipRef dbClip) {
    handle(__updateAdapterOfQEDBClipRef, dbClip);
  }

  @Override
  public void deleteItem(QEDBClipRef dbClip) {
    handle(__deletionAdapterOfQEDBClipRef, dbClip);
  }

  // Runs an update or delete adapter in its own transaction. The count of rows that handle returns
  // is dropped.
  private void handle(EntityDeletionOrUpdateAdapter<QEDBClipRef> adapter, QEDBClipRef dbClip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.handle(dbClip);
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
  public void delClipRefDBInfoByClipId(long clipId) {
    execute(__preparedStmtOfDelClipRefDBInfoByClipId, clipId);
  }

  @Override
  public void delClipRefDBInfoByPrjId(long projectId) {
    execute(__preparedStmtOfDelClipRefDBInfoByPrjId, projectId);
  }

  // A null arg leaves the statement unbound, for the placeholder-free DELETE FROM QEDBClipRef.
  // Otherwise the id fills slot 1. The statement is released in finally, even when the delete
  // throws.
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

  private List<QEDBClipRef> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and a missing one throws. Only _id is checked for NULL;
      // prj_id and clip_id are read straight as numbers.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrjId = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_id");
      final int _cursorIndexOfClipId = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_id");
      // An empty result gives an empty list, not null.
      final List<QEDBClipRef> _result = new ArrayList<QEDBClipRef>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QEDBClipRef _item = new QEDBClipRef();
        _item._id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.prj_id = _cursor.getLong(_cursorIndexOfPrjId);
        _item.clip_id = _cursor.getLong(_cursorIndexOfClipId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every column is numeric.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
