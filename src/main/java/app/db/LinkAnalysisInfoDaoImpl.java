/*
 * Room-style data access object for LinkAnalysisInfo rows, which hold an audio URL, duration,
 * thumbnail URL, title, time and link type. The shared RoomDatabase drives an insertion adapter,
 * an update adapter and a reusable delete statement, and every write runs inside its own
 * transaction. getLinkList reads rows back and rebuilds the objects field by field, keeping SQL
 * NULL as Java null for the string fields.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valmenix.zoo.base.template.db.LinkAnalysisInfo;
import com.valmenix.zoo.base.template.db.LinkAnalysisInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LinkAnalysisInfoDaoImpl implements LinkAnalysisInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LinkAnalysisInfo> __insertionAdapterOfLinkAnalysisInfo;

  public final EntityDeletionOrUpdateAdapter<LinkAnalysisInfo> __updateAdapterOfLinkAnalysisInfo;

  /**
   * One compiled DELETE statement, reused by every clear call through acquire and release.
   */
  public final SharedSQLiteStatement __preparedStmtOfClear;

  public LinkAnalysisInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means a row that clashes on a constraint is replaced rather than aborting the
    // insert.
    this.__insertionAdapterOfLinkAnalysisInfo = new EntityInsertionAdapter<LinkAnalysisInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LinkAnalysisInfo` (`audioUrl`,`duration`,`thumbnailUrl`,`title`,`time`,`linkType`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LinkAnalysisInfo value) {
        // Each string field is bound as SQL NULL when it is null; the two long fields are always
        // bound as numbers.
        if (value.audioUrl == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.audioUrl);
        }
        stmt.bindLong(2, value.duration);
        if (value.thumbnailUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbnailUrl);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        stmt.bindLong(5, value.time);
        if (value.linkType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.linkType);
        }
      }
    };
    // Rows are matched on audioUrl, which is also bound as parameter 7; a null audioUrl binds NULL
    // there, and since audioUrl = NULL is never true in SQL, such an update changes no row.
    this.__updateAdapterOfLinkAnalysisInfo = new EntityDeletionOrUpdateAdapter<LinkAnalysisInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LinkAnalysisInfo` SET `audioUrl` = ?,`duration` = ?,`thumbnailUrl` = ?,`title` = ?,`time` = ?,`linkType` = ? WHERE `audioUrl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LinkAnalysisInfo value) {
        // Parameters 1 to 6 follow the SET column order in createQuery; a change to that order
        // must be made in both places.
        if (value.audioUrl == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.audioUrl);
        }
        stmt.bindLong(2, value.duration);
        if (value.thumbnailUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbnailUrl);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        stmt.bindLong(5, value.time);
        if (value.linkType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.linkType);
        }
        if (value.audioUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.audioUrl);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LinkAnalysisInfo";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final LinkAnalysisInfo linkAnalysisInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLinkAnalysisInfo.insert(linkAnalysisInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list goes in under one transaction, so if any row fails, none of them are committed.
   */
  @Override
  public void insertList(final List<LinkAnalysisInfo> linkList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLinkAnalysisInfo.insert(linkList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(final LinkAnalysisInfo linkAnalysisInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLinkAnalysisInfo.handle(linkAnalysisInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is not handed to another caller while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes every row, since the statement has no WHERE clause.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<LinkAnalysisInfo> getLinkList() {
    // Returns at most the ten most recent rows, newest first by time; an empty table gives an
    // empty list, not null.
    final String _sql = "SELECT * FROM LinkAnalysisInfo ORDER BY time DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
      // The list is sized to the cursor's row count, which is ten at most because of the LIMIT.
      final List<LinkAnalysisInfo> _result = new ArrayList<LinkAnalysisInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LinkAnalysisInfo _item;
        _item = new LinkAnalysisInfo();
        // isNull is checked first so that a NULL column becomes null in the object and is not read
        // with getString.
        if (_cursor.isNull(_cursorIndexOfAudioUrl)) {
          _item.audioUrl = null;
        } else {
          _item.audioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
        }
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _item.thumbnailUrl = null;
        } else {
          _item.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        if (_cursor.isNull(_cursorIndexOfLinkType)) {
          _item.linkType = null;
        } else {
          _item.linkType = _cursor.getString(_cursorIndexOfLinkType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen in finally, so a mapping error
      // does not leak them.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All columns are strings or longs, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
