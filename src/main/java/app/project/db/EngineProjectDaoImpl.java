/*
 * Keeps QEDBProject rows in one SQLite table in sync with the RoomDatabase given to the
 * constructor: it inserts, updates, deletes by prj_url, by _id or all at once, and reads rows
 * back. The constructor builds every statement holder once, and the write methods borrow them, run
 * each write inside a transaction and commit only when no exception escapes. Reads bind their
 * argument, run a query, look up all thirty column indices once, then copy each row field by field
 * into a new QEDBProject. SQL NULL becomes Java null and 0/1 integers become booleans. Every
 * borrowed statement, pooled query and cursor is given back in a finally block.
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

import com.valmenix.zoo.base.project.engine.EngineProjectDao;
import com.valmenix.zoo.base.project.engine.QEDBProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The six final fields are set once in the constructor and then shared by every call on this
 * instance, so all of its statements work against the one database passed in.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EngineProjectDaoImpl implements EngineProjectDao {
  // The database that all adapters and shared statements are bound to, and the source of the
  // assert, begin, mark and end transaction calls each method makes.
  public final RoomDatabase __db;

  // Writes a whole QEDBProject with INSERT OR REPLACE. A row that collides with an existing one on
  // a unique key replaces it instead of making the insert fail.
  public final EntityInsertionAdapter<QEDBProject> __insertionAdapterOfQEDBProject;

  // Rewrites all thirty columns of the stored row whose _id equals the object's own _id.
  public final EntityDeletionOrUpdateAdapter<QEDBProject> __updateAdapterOfQEDBProject;

  // Reusable DELETE keyed on prj_url. deleteProject borrows it with acquire and always hands it
  // back with release.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByUrlStatement;

  // Reusable DELETE keyed on _id, borrowed and returned the same way by deleteProjectByPrjId.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByIdStatement;

  // Reusable parameterless DELETE of the whole table, borrowed and returned by deleteAllProject.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllStatement;

  // Only builds the holders. No SQL runs here, because each holder asks its createQuery for the
  // text when it first prepares a statement.
  public EngineProjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQEDBProject = new EntityInsertionAdapter<QEDBProject>(__db) {
      @Override
      public String createQuery() {
        // The column order in this list fixes the parameter numbers in bind, so column k takes
        // parameter k. Adding, removing or moving a column means renumbering every later bind call
        // and matching the update text and the readers.
        return "INSERT OR REPLACE INTO `QEDBProject` (`_id`,`prj_url`,`export_url`,`thumbnail`,`coverURL`,`prjVersion`,`create_time`,`modify_time`,`clip_count`,`duration`,`duration_limit`,`streamWidth`,`streamHeight`,`is_deleted`,`is_modified`,`entrance`,`todoCode`,`editCode`,`cameraCode`,`effectID`,`theme_type`,`video_template_info`,`title`,`video_desc`,`activityData`,`extras`,`is_copy`,`export_cover_path`,`prj_name`,`is_demo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 30 parameters from the object. Nullable fields go through bindNull when null,
      // since bindString and bindLong take no null; primitive fields bind directly. Example: a
      // project with title null and is_demo true gets NULL at 23 and 1 at 30.
      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBProject value) {
        // _id is a boxed Long. It is checked before bindLong, because unboxing a null would throw;
        // a null key is bound as SQL NULL instead.
        if (value._id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value._id);
        }
        if (value.prj_url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.prj_url);
        }
        if (value.export_url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.export_url);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thumbnail);
        }
        if (value.coverURL == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.coverURL);
        }
        if (value.prjVersion == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.prjVersion);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
        if (value.modify_time == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.modify_time);
        }
        // Parameters 9 to 15 come from primitive fields that cannot be null, so they are bound
        // with no check.
        stmt.bindLong(9, value.clip_count);
        stmt.bindLong(10, value.duration);
        stmt.bindLong(11, value.duration_limit);
        stmt.bindLong(12, value.streamWidth);
        stmt.bindLong(13, value.streamHeight);
        stmt.bindLong(14, value.is_deleted);
        stmt.bindLong(15, value.is_modified);
        if (value.entrance == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.entrance);
        }
        // Parameters 17 to 21 are primitives too and are bound as longs whatever their declared
        // width.
        stmt.bindLong(17, value.todoCode);
        stmt.bindLong(18, value.editCode);
        stmt.bindLong(19, value.cameraCode);
        stmt.bindLong(20, value.effectID);
        stmt.bindLong(21, value.theme_type);
        if (value.video_template_info == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.video_template_info);
        }
        if (value.title == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.title);
        }
        if (value.video_desc == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.video_desc);
        }
        if (value.activityData == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.activityData);
        }
        if (value.extras == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.extras);
        }
        // SQLite has no boolean type, so is_copy is stored as an integer: true becomes 1 and false
        // becomes 0.
        final int _tmp;
        _tmp = value.is_copy ? 1 : 0;
        stmt.bindLong(27, _tmp);
        if (value.export_cover_path == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.export_cover_path);
        }
        if (value.prj_name == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.prj_name);
        }
        // Same conversion for is_demo at the last parameter, 30, which must stay last to match the
        // column list.
        final int _tmp_1;
        _tmp_1 = value.is_demo ? 1 : 0;
        stmt.bindLong(30, _tmp_1);
      }
    };
    // The update adapter binds the full row, so every column is overwritten with the object's
    // current values, including fields the caller did not change.
    this.__updateAdapterOfQEDBProject = new EntityDeletionOrUpdateAdapter<QEDBProject>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 30 set the columns in the same order as the insert, and parameter 31 is
        // the key in the WHERE clause. OR ABORT means a constraint failure undoes this statement
        // and throws.
        return "UPDATE OR ABORT `QEDBProject` SET `_id` = ?,`prj_url` = ?,`export_url` = ?,`thumbnail` = ?,`coverURL` = ?,`prjVersion` = ?,`create_time` = ?,`modify_time` = ?,`clip_count` = ?,`duration` = ?,`duration_limit` = ?,`streamWidth` = ?,`streamHeight` = ?,`is_deleted` = ?,`is_modified` = ?,`entrance` = ?,`todoCode` = ?,`editCode` = ?,`cameraCode` = ?,`effectID` = ?,`theme_type` = ?,`video_template_info` = ?,`title` = ?,`video_desc` = ?,`activityData` = ?,`extras` = ?,`is_copy` = ?,`export_cover_path` = ?,`prj_name` = ?,`is_demo` = ? WHERE `_id` = ?";
      }

      // Repeats the 30 bindings of the insert adapter, then binds _id a second time as parameter
      // 31 for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, QEDBProject value) {
        if (value._id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value._id);
        }
        if (value.prj_url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.prj_url);
        }
        if (value.export_url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.export_url);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thumbnail);
        }
        if (value.coverURL == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.coverURL);
        }
        if (value.prjVersion == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.prjVersion);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
        if (value.modify_time == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.modify_time);
        }
        stmt.bindLong(9, value.clip_count);
        stmt.bindLong(10, value.duration);
        stmt.bindLong(11, value.duration_limit);
        stmt.bindLong(12, value.streamWidth);
        stmt.bindLong(13, value.streamHeight);
        stmt.bindLong(14, value.is_deleted);
        stmt.bindLong(15, value.is_modified);
        if (value.entrance == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.entrance);
        }
        stmt.bindLong(17, value.todoCode);
        stmt.bindLong(18, value.editCode);
        stmt.bindLong(19, value.cameraCode);
        stmt.bindLong(20, value.effectID);
        stmt.bindLong(21, value.theme_type);
        if (value.video_template_info == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.video_template_info);
        }
        if (value.title == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.title);
        }
        if (value.video_desc == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.video_desc);
        }
        if (value.activityData == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.activityData);
        }
        if (value.extras == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.extras);
        }
        final int _tmp;
        _tmp = value.is_copy ? 1 : 0;
        stmt.bindLong(27, _tmp);
        if (value.export_cover_path == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.export_cover_path);
        }
        if (value.prj_name == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.prj_name);
        }
        final int _tmp_1;
        _tmp_1 = value.is_demo ? 1 : 0;
        stmt.bindLong(30, _tmp_1);
        // A null _id binds NULL here, and _id = NULL is never true in SQL. An object without a key
        // therefore updates no row and raises no error.
        if (value._id == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value._id);
        }
      }
    };
    // Each SharedSQLiteStatement keeps one prepared statement for reuse while it is not borrowed
    // by another call.
    this.__preparedStmtOfDeleteByUrlStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL argument gives prj_url = NULL, which matches no row, so nothing is deleted.
        final String _query = "DELETE FROM QEDBProject WHERE prj_url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most the rows whose _id equals the bound value; the extra space before _id
        // has no effect on the SQL.
        final String _query = "DELETE FROM QEDBProject WHERE  _id= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No parameters, so every row of the table is removed each time it runs.
        final String _query = "DELETE FROM QEDBProject";
        return _query;
      }
    };
  }

  // Returns the row id reported by insertAndReturnId. If the insert throws, the exception passes
  // out after endTransaction rolls back, and nothing is returned.
  @Override
  public long insertProject(final QEDBProject dbProject) {
    // Room guard against running this blocking call inside a suspending transaction on the same
    // database; each public method starts with it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    long _result;
    try {
      _result = __insertionAdapterOfQEDBProject.insertAndReturnId(dbProject);
      // Reached only when the insert did not throw, so endTransaction commits on success and rolls
      // back on failure.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so no transaction is left open even when the insert throws.
      __db.endTransaction();
    }
    return _result;
  }

  // Inserts every item inside one transaction. If any item throws, the items already written
  // earlier in the list are rolled back too. Items that collide on a key leave the later one
  // stored because of OR REPLACE. An empty list commits an empty transaction.
  @Override
  public void insertProjectList(final List<QEDBProject> qedbProjectList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert loops over the list and reuses the one prepared INSERT for each item.
      __insertionAdapterOfQEDBProject.insert(qedbProjectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Finds the row by the object's _id. The changed-row count from handle is dropped, so an object
  // whose row is gone leaves the table unchanged without any signal to the caller.
  @Override
  public void updateProject(final QEDBProject dbProject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object and runs the UPDATE once inside the transaction opened just above.
      __updateAdapterOfQEDBProject.handle(dbProject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row whose prj_url equals path. A null path binds NULL and deletes nothing.
  @Override
  public void deleteProject(final String path) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement. It has to be released, which the finally block does even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUrlStatement.acquire();
    int _argIndex = 1;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    // The argument is bound before the transaction opens, and only the execute call runs inside
    // it.
    __db.beginTransaction();
    try {
      // The returned row count is ignored, so callers cannot tell whether any row was deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the next caller can reuse the same prepared statement.
      __preparedStmtOfDeleteByUrlStatement.release(_stmt);
    }
  }

  // Same flow as deleteProject, but keyed on _id. The primitive long cannot be null, so there is
  // no null branch. An id that matches no row does nothing.
  @Override
  public void deleteProjectByPrjId(final long projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdStatement.acquire();
    int _argIndex = 1;
    // Binds the id at index 1, the only parameter in the DELETE text.
    _stmt.bindLong(_argIndex, projectId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByIdStatement.release(_stmt);
    }
  }

  // Empties the table in one transaction. With no parameter to bind, acquire is followed directly
  // by the transaction.
  @Override
  public void deleteAllProject() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement in finally keeps it available for later calls after a failed
      // delete.
      __preparedStmtOfDeleteAllStatement.release(_stmt);
    }
  }

  // Reads every row into a new list, ordered by modify_time descending as SQLite compares the
  // stored values. An empty table gives an empty list, never null. No transaction is opened, since
  // this is a single read.
  @Override
  public List<QEDBProject> getAllProjects() {
    final String _sql = "SELECT * FROM QEDBProject ORDER BY modify_time DESC";
    // The second argument is the parameter count, zero here. The pooled query object goes back to
    // the pool through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as is, without first copying it into memory; null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up once, before the loop, instead of per row. getColumnIndexOrThrow
      // throws IllegalArgumentException when a column is absent, so a renamed column fails here
      // rather than reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrjUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_url");
      final int _cursorIndexOfExportUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "export_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfCoverURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverURL");
      final int _cursorIndexOfPrjVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "prjVersion");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfClipCount = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_count");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDurationLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_limit");
      final int _cursorIndexOfStreamWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "streamWidth");
      final int _cursorIndexOfStreamHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "streamHeight");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfIsModified = CursorUtil.getColumnIndexOrThrow(_cursor, "is_modified");
      final int _cursorIndexOfEntrance = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance");
      final int _cursorIndexOfTodoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "todoCode");
      final int _cursorIndexOfEditCode = CursorUtil.getColumnIndexOrThrow(_cursor, "editCode");
      final int _cursorIndexOfCameraCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraCode");
      final int _cursorIndexOfEffectID = CursorUtil.getColumnIndexOrThrow(_cursor, "effectID");
      final int _cursorIndexOfThemeType = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_type");
      final int _cursorIndexOfVideoTemplateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "video_template_info");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVideoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "video_desc");
      final int _cursorIndexOfActivityData = CursorUtil.getColumnIndexOrThrow(_cursor, "activityData");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      final int _cursorIndexOfIsCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "is_copy");
      final int _cursorIndexOfExportCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "export_cover_path");
      final int _cursorIndexOfPrjName = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_name");
      final int _cursorIndexOfIsDemo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_demo");
      // getCount only sizes the list up front; the loop still adds exactly one item per row.
      final List<QEDBProject> _result = new ArrayList<QEDBProject>(_cursor.getCount());
      // The cursor starts before the first row, so each moveToNext reads the next row and the loop
      // ends after the last.
      while(_cursor.moveToNext()) {
        final QEDBProject _item;
        _item = new QEDBProject();
        final Long _tmpId;
        // isNull is checked first so that a SQL NULL key stays null in the boxed Long rather than
        // becoming a number from getLong.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        // The same isNull pattern repeats for every nullable text column, mirroring the bindNull
        // branches in the adapters.
        _item._id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfPrjUrl)) {
          _item.prj_url = null;
        } else {
          _item.prj_url = _cursor.getString(_cursorIndexOfPrjUrl);
        }
        if (_cursor.isNull(_cursorIndexOfExportUrl)) {
          _item.export_url = null;
        } else {
          _item.export_url = _cursor.getString(_cursorIndexOfExportUrl);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfCoverURL)) {
          _item.coverURL = null;
        } else {
          _item.coverURL = _cursor.getString(_cursorIndexOfCoverURL);
        }
        if (_cursor.isNull(_cursorIndexOfPrjVersion)) {
          _item.prjVersion = null;
        } else {
          _item.prjVersion = _cursor.getString(_cursorIndexOfPrjVersion);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _item.create_time = null;
        } else {
          _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _item.modify_time = null;
        } else {
          _item.modify_time = _cursor.getString(_cursorIndexOfModifyTime);
        }
        // Primitive columns are read with no null check. duration and effectID go through getLong,
        // and the other numeric columns go through getInt.
        _item.clip_count = _cursor.getInt(_cursorIndexOfClipCount);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration_limit = _cursor.getInt(_cursorIndexOfDurationLimit);
        _item.streamWidth = _cursor.getInt(_cursorIndexOfStreamWidth);
        _item.streamHeight = _cursor.getInt(_cursorIndexOfStreamHeight);
        _item.is_deleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _item.is_modified = _cursor.getInt(_cursorIndexOfIsModified);
        if (_cursor.isNull(_cursorIndexOfEntrance)) {
          _item.entrance = null;
        } else {
          _item.entrance = _cursor.getString(_cursorIndexOfEntrance);
        }
        _item.todoCode = _cursor.getInt(_cursorIndexOfTodoCode);
        _item.editCode = _cursor.getInt(_cursorIndexOfEditCode);
        _item.cameraCode = _cursor.getInt(_cursorIndexOfCameraCode);
        _item.effectID = _cursor.getLong(_cursorIndexOfEffectID);
        _item.theme_type = _cursor.getInt(_cursorIndexOfThemeType);
        if (_cursor.isNull(_cursorIndexOfVideoTemplateInfo)) {
          _item.video_template_info = null;
        } else {
          _item.video_template_info = _cursor.getString(_cursorIndexOfVideoTemplateInfo);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfVideoDesc)) {
          _item.video_desc = null;
        } else {
          _item.video_desc = _cursor.getString(_cursorIndexOfVideoDesc);
        }
        if (_cursor.isNull(_cursorIndexOfActivityData)) {
          _item.activityData = null;
        } else {
          _item.activityData = _cursor.getString(_cursorIndexOfActivityData);
        }
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _item.extras = null;
        } else {
          _item.extras = _cursor.getString(_cursorIndexOfExtras);
        }
        final int _tmp;
        // is_copy is read as an integer and turned back into a boolean on the next line.
        _tmp = _cursor.getInt(_cursorIndexOfIsCopy);
        // Any non-zero value reads as true: 1 or 2 give true and only 0 gives false, which
        // reverses the 1/0 written by bind.
        _item.is_copy = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfExportCoverPath)) {
          _item.export_cover_path = null;
        } else {
          _item.export_cover_path = _cursor.getString(_cursorIndexOfExportCoverPath);
        }
        if (_cursor.isNull(_cursorIndexOfPrjName)) {
          _item.prj_name = null;
        } else {
          _item.prj_name = _cursor.getString(_cursorIndexOfPrjName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDemo);
        _item.is_demo = _tmp_1 != 0;
        // Each row gets its own QEDBProject, so items in the list share no state.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose prj_url equals prjUrl, in whatever order SQLite yields, since the
  // query has no ORDER BY. A null prjUrl binds NULL, which equals nothing, so the list comes back
  // empty.
  @Override
  public List<QEDBProject> getAllProjectsByUrl(final String prjUrl) {
    final String _sql = "SELECT * FROM QEDBProject WHERE  prj_url =?";
    // One parameter, bound at index 1 below before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (prjUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prjUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup and row mapping here match getAllProjects line for line. A change to the
      // column set has to be made in all three readers as well as in both bind methods.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrjUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_url");
      final int _cursorIndexOfExportUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "export_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfCoverURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverURL");
      final int _cursorIndexOfPrjVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "prjVersion");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfClipCount = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_count");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDurationLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_limit");
      final int _cursorIndexOfStreamWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "streamWidth");
      final int _cursorIndexOfStreamHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "streamHeight");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfIsModified = CursorUtil.getColumnIndexOrThrow(_cursor, "is_modified");
      final int _cursorIndexOfEntrance = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance");
      final int _cursorIndexOfTodoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "todoCode");
      final int _cursorIndexOfEditCode = CursorUtil.getColumnIndexOrThrow(_cursor, "editCode");
      final int _cursorIndexOfCameraCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraCode");
      final int _cursorIndexOfEffectID = CursorUtil.getColumnIndexOrThrow(_cursor, "effectID");
      final int _cursorIndexOfThemeType = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_type");
      final int _cursorIndexOfVideoTemplateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "video_template_info");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVideoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "video_desc");
      final int _cursorIndexOfActivityData = CursorUtil.getColumnIndexOrThrow(_cursor, "activityData");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      final int _cursorIndexOfIsCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "is_copy");
      final int _cursorIndexOfExportCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "export_cover_path");
      final int _cursorIndexOfPrjName = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_name");
      final int _cursorIndexOfIsDemo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_demo");
      final List<QEDBProject> _result = new ArrayList<QEDBProject>(_cursor.getCount());
      // Each pass maps one matching row; no match skips the loop and returns the empty presized
      // list.
      while(_cursor.moveToNext()) {
        final QEDBProject _item;
        _item = new QEDBProject();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item._id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfPrjUrl)) {
          _item.prj_url = null;
        } else {
          _item.prj_url = _cursor.getString(_cursorIndexOfPrjUrl);
        }
        if (_cursor.isNull(_cursorIndexOfExportUrl)) {
          _item.export_url = null;
        } else {
          _item.export_url = _cursor.getString(_cursorIndexOfExportUrl);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfCoverURL)) {
          _item.coverURL = null;
        } else {
          _item.coverURL = _cursor.getString(_cursorIndexOfCoverURL);
        }
        if (_cursor.isNull(_cursorIndexOfPrjVersion)) {
          _item.prjVersion = null;
        } else {
          _item.prjVersion = _cursor.getString(_cursorIndexOfPrjVersion);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _item.create_time = null;
        } else {
          _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _item.modify_time = null;
        } else {
          _item.modify_time = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.clip_count = _cursor.getInt(_cursorIndexOfClipCount);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration_limit = _cursor.getInt(_cursorIndexOfDurationLimit);
        _item.streamWidth = _cursor.getInt(_cursorIndexOfStreamWidth);
        _item.streamHeight = _cursor.getInt(_cursorIndexOfStreamHeight);
        _item.is_deleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _item.is_modified = _cursor.getInt(_cursorIndexOfIsModified);
        if (_cursor.isNull(_cursorIndexOfEntrance)) {
          _item.entrance = null;
        } else {
          _item.entrance = _cursor.getString(_cursorIndexOfEntrance);
        }
        _item.todoCode = _cursor.getInt(_cursorIndexOfTodoCode);
        _item.editCode = _cursor.getInt(_cursorIndexOfEditCode);
        _item.cameraCode = _cursor.getInt(_cursorIndexOfCameraCode);
        _item.effectID = _cursor.getLong(_cursorIndexOfEffectID);
        _item.theme_type = _cursor.getInt(_cursorIndexOfThemeType);
        if (_cursor.isNull(_cursorIndexOfVideoTemplateInfo)) {
          _item.video_template_info = null;
        } else {
          _item.video_template_info = _cursor.getString(_cursorIndexOfVideoTemplateInfo);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfVideoDesc)) {
          _item.video_desc = null;
        } else {
          _item.video_desc = _cursor.getString(_cursorIndexOfVideoDesc);
        }
        if (_cursor.isNull(_cursorIndexOfActivityData)) {
          _item.activityData = null;
        } else {
          _item.activityData = _cursor.getString(_cursorIndexOfActivityData);
        }
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _item.extras = null;
        } else {
          _item.extras = _cursor.getString(_cursorIndexOfExtras);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCopy);
        _item.is_copy = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfExportCoverPath)) {
          _item.export_cover_path = null;
        } else {
          _item.export_cover_path = _cursor.getString(_cursorIndexOfExportCoverPath);
        }
        if (_cursor.isNull(_cursorIndexOfPrjName)) {
          _item.prj_name = null;
        } else {
          _item.prj_name = _cursor.getString(_cursorIndexOfPrjName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDemo);
        _item.is_demo = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose prj_url equals path, or null when nothing matches or path is null.
  // Without ORDER BY, SQLite decides which duplicate comes first, and the rest are never read.
  @Override
  public QEDBProject getProject(final String path) {
    final String _sql = "SELECT * FROM QEDBProject WHERE prj_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    __db.assertNotSuspendingTransaction();
    // The same unbuffered query call as the list readers, even though at most one row is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrjUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_url");
      final int _cursorIndexOfExportUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "export_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfCoverURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverURL");
      final int _cursorIndexOfPrjVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "prjVersion");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfClipCount = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_count");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDurationLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_limit");
      final int _cursorIndexOfStreamWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "streamWidth");
      final int _cursorIndexOfStreamHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "streamHeight");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfIsModified = CursorUtil.getColumnIndexOrThrow(_cursor, "is_modified");
      final int _cursorIndexOfEntrance = CursorUtil.getColumnIndexOrThrow(_cursor, "entrance");
      final int _cursorIndexOfTodoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "todoCode");
      final int _cursorIndexOfEditCode = CursorUtil.getColumnIndexOrThrow(_cursor, "editCode");
      final int _cursorIndexOfCameraCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraCode");
      final int _cursorIndexOfEffectID = CursorUtil.getColumnIndexOrThrow(_cursor, "effectID");
      final int _cursorIndexOfThemeType = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_type");
      final int _cursorIndexOfVideoTemplateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "video_template_info");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVideoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "video_desc");
      final int _cursorIndexOfActivityData = CursorUtil.getColumnIndexOrThrow(_cursor, "activityData");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      final int _cursorIndexOfIsCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "is_copy");
      final int _cursorIndexOfExportCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "export_cover_path");
      final int _cursorIndexOfPrjName = CursorUtil.getColumnIndexOrThrow(_cursor, "prj_name");
      final int _cursorIndexOfIsDemo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_demo");
      final QEDBProject _result;
      // moveToFirst returns false on an empty result, which leads to the null branch below.
      if(_cursor.moveToFirst()) {
        _result = new QEDBProject();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result._id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfPrjUrl)) {
          _result.prj_url = null;
        } else {
          _result.prj_url = _cursor.getString(_cursorIndexOfPrjUrl);
        }
        if (_cursor.isNull(_cursorIndexOfExportUrl)) {
          _result.export_url = null;
        } else {
          _result.export_url = _cursor.getString(_cursorIndexOfExportUrl);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _result.thumbnail = null;
        } else {
          _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfCoverURL)) {
          _result.coverURL = null;
        } else {
          _result.coverURL = _cursor.getString(_cursorIndexOfCoverURL);
        }
        if (_cursor.isNull(_cursorIndexOfPrjVersion)) {
          _result.prjVersion = null;
        } else {
          _result.prjVersion = _cursor.getString(_cursorIndexOfPrjVersion);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _result.create_time = null;
        } else {
          _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _result.modify_time = null;
        } else {
          _result.modify_time = _cursor.getString(_cursorIndexOfModifyTime);
        }
        // Same field mapping as the list readers, written straight into the single result.
        _result.clip_count = _cursor.getInt(_cursorIndexOfClipCount);
        _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        _result.duration_limit = _cursor.getInt(_cursorIndexOfDurationLimit);
        _result.streamWidth = _cursor.getInt(_cursorIndexOfStreamWidth);
        _result.streamHeight = _cursor.getInt(_cursorIndexOfStreamHeight);
        _result.is_deleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _result.is_modified = _cursor.getInt(_cursorIndexOfIsModified);
        if (_cursor.isNull(_cursorIndexOfEntrance)) {
          _result.entrance = null;
        } else {
          _result.entrance = _cursor.getString(_cursorIndexOfEntrance);
        }
        _result.todoCode = _cursor.getInt(_cursorIndexOfTodoCode);
        _result.editCode = _cursor.getInt(_cursorIndexOfEditCode);
        _result.cameraCode = _cursor.getInt(_cursorIndexOfCameraCode);
        _result.effectID = _cursor.getLong(_cursorIndexOfEffectID);
        _result.theme_type = _cursor.getInt(_cursorIndexOfThemeType);
        if (_cursor.isNull(_cursorIndexOfVideoTemplateInfo)) {
          _result.video_template_info = null;
        } else {
          _result.video_template_info = _cursor.getString(_cursorIndexOfVideoTemplateInfo);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfVideoDesc)) {
          _result.video_desc = null;
        } else {
          _result.video_desc = _cursor.getString(_cursorIndexOfVideoDesc);
        }
        if (_cursor.isNull(_cursorIndexOfActivityData)) {
          _result.activityData = null;
        } else {
          _result.activityData = _cursor.getString(_cursorIndexOfActivityData);
        }
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _result.extras = null;
        } else {
          _result.extras = _cursor.getString(_cursorIndexOfExtras);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCopy);
        _result.is_copy = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfExportCoverPath)) {
          _result.export_cover_path = null;
        } else {
          _result.export_cover_path = _cursor.getString(_cursorIndexOfExportCoverPath);
        }
        if (_cursor.isNull(_cursorIndexOfPrjName)) {
          _result.prj_name = null;
        } else {
          _result.prj_name = _cursor.getString(_cursorIndexOfPrjName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDemo);
        _result.is_demo = _tmp_1 != 0;
      } else {
        // No matching row: callers get null, not an empty object, and need to check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Both resources are returned on every path, including when the column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column is bound and read as a plain long, int or string,
  // and the two booleans are converted inline, so no converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
