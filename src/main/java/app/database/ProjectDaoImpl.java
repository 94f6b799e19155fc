/*
 * Implements ProjectDao with fixed SQL against the five-column project table, where projectPath is
 * the value that update, delete and lookup all match on. The constructor builds the write
 * statements once against the given database: adapters for insert and update, and shared
 * statements for the two deletes, which each call acquires and releases. Every write runs in its
 * own transaction that commits only if the statement returns without throwing. The two reads bind
 * their argument, query through DBUtil and copy each cursor row into a DBProject field by field,
 * keeping NULL columns as null fields.
 */
package app.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valmenix.zoo.base.project.db.DBProject;
import com.valmenix.zoo.base.project.db.ProjectDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProjectDaoImpl implements ProjectDao {
  /**
   * Every adapter and statement below is compiled against this database, and each method runs its
   * SQL on it.
   */
  public final RoomDatabase database;

  public final EntityInsertionAdapter<DBProject> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<DBProject> updateAdapter;

  public final SharedSQLiteStatement deleteProjectStatement;

  public final SharedSQLiteStatement deleteAllStatement;

  public ProjectDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE makes SQLite delete any row that would break a unique or primary key
    // constraint and then insert the new one, so a conflicting insert overwrites instead of
    // throwing.
    this.insertionAdapter = new EntityInsertionAdapter<DBProject>(database) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `project` (`projectPath`,`projectName`,`createTime`,`thumbnail`,`modifyTime`) VALUES (?,?,?,?,?)";
      }

      // Placeholders are numbered from 1 in the column order of the query above, so reordering
      // columns there means renumbering here. The fields are objects, so a null is bound as SQL
      // NULL rather than unboxed.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DBProject value) {
        if (value.projectPath == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.projectPath);
        }
        if (value.projectName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.projectName);
        }
        if (value.createTime == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.createTime);
        }
        if (value.thumbnail == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.thumbnail);
        }
        if (value.modifyTime == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.modifyTime);
        }
      }
    };
    // OR ABORT makes a constraint violation fail the statement and throw; if no row has the given
    // projectPath, nothing is updated and no error is raised.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DBProject>(database) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `project` SET `projectPath` = ?,`projectName` = ?,`createTime` = ?,`thumbnail` = ?,`modifyTime` = ? WHERE `projectPath` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DBProject value) {
        if (value.projectPath == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.projectPath);
        }
        if (value.projectName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.projectName);
        }
        if (value.createTime == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.createTime);
        }
        if (value.thumbnail == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.thumbnail);
        }
        if (value.modifyTime == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.modifyTime);
        }
        // Placeholder 6 is the WHERE key and is bound from the same projectPath as the SET value,
        // so an update finds its row by the object's current path; changing projectPath on the
        // object targets a different row instead of renaming the old one.
        if (value.projectPath == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.projectPath);
        }
      }
    };
    // Compiled once, handed out by acquire and given back by release so later calls reuse it; each
    // acquire must be paired with a release.
    this.deleteProjectStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM project WHERE projectPath = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM project";
        return _query;
      }
    };
  }

  @Override
  public void insertProject(final DBProject dbProject) {
    // Room throws here if called inside a suspending transaction. If insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(dbProject);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateProject(final DBProject dbProject) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The count of changed rows that handle returns is not passed on, so updating a path that
      // has no row ends silently.
      this.updateAdapter.handle(dbProject);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteProject(final String path) {
    this.database.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts; release sits in the finally block so
    // the statement goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteProjectStatement.acquire();
    int _argIndex = 1;
    // A null path binds NULL, and projectPath = NULL is never true in SQL, so a null argument
    // deletes nothing.
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteProjectStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAllProject() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // Removes every row of the project table in one statement; on an empty table it changes
      // nothing and does not fail.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<DBProject> getAllProjects() {
    // Newest modifyTime first; SQLite sorts NULL below every value, so projects with no modifyTime
    // come last.
    final String _sql = "SELECT * FROM project ORDER BY modifyTime DESC";
    // Taken from Room's shared query pool with room for 0 arguments, and released in the finally
    // block together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);

    try {
      // Indexes are looked up by name once before the loop; a missing column throws here rather
      // than yielding wrong values later.
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "projectPath");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      // Sized by the row count; an empty table returns this empty list, never null.
      final List<DBProject> _result = new ArrayList<DBProject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBProject _item;
        _item = new DBProject();
        if (_cursor.isNull(_cursorIndexOfProjectPath)) {
          _item.projectPath = null;
        } else {
          _item.projectPath = _cursor.getString(_cursorIndexOfProjectPath);
        }
        if (_cursor.isNull(_cursorIndexOfProjectName)) {
          _item.projectName = null;
        } else {
          _item.projectName = _cursor.getString(_cursorIndexOfProjectName);
        }
        // isNull is checked first because getLong returns a primitive and cannot report NULL,
        // while createTime is a nullable field.
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _item.createTime = null;
        } else {
          _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _item.modifyTime = null;
        } else {
          _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DBProject getProject(final String path) {
    // Returns null when no row matches, which includes a null path, since projectPath = NULL never
    // matches.
    final String _sql = "SELECT * FROM project WHERE projectPath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfProjectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "projectPath");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final DBProject _result;
      // Only the first row is read; if more than one row shared a path, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new DBProject();
        if (_cursor.isNull(_cursorIndexOfProjectPath)) {
          _result.projectPath = null;
        } else {
          _result.projectPath = _cursor.getString(_cursorIndexOfProjectPath);
        }
        if (_cursor.isNull(_cursorIndexOfProjectName)) {
          _result.projectName = null;
        } else {
          _result.projectName = _cursor.getString(_cursorIndexOfProjectName);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _result.createTime = null;
        } else {
          _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _result.thumbnail = null;
        } else {
          _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _result.modifyTime = null;
        } else {
          _result.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column is read and bound as a String or a long, so no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
