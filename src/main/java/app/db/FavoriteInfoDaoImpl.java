/*
 * Maps FavoriteSongInfo objects to and from rows of the favoriteInfo table through Room, using the
 * RoomDatabase passed to the constructor. The constructor builds three reusable write helpers: an
 * insert adapter, an update adapter and a shared delete statement. Each public write method runs
 * its helper inside a database transaction, so a failure rolls the write back. Both reads run a
 * SELECT, look up every column position by name, then copy each column into a new FavoriteSongInfo
 * through its setters. The two binders and both readers must list the same 38 columns with
 * matching types, and all four share the two JSON converter fields. Every public method except the
 * static one first asserts that it is not running inside a suspending transaction.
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

import com.valmenix.zoo.base.model.FavoriteSongInfo;
import com.valmenix.zoo.base.template.db.FavoriteInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no row data of its own, only the database handle, the statements built in the constructor
 * and the two converters. Every call therefore reads and writes the database directly, with no
 * cached copy in between.
 */
public final class FavoriteInfoDaoImpl implements FavoriteInfoDao {
  /**
   * Every statement and query in this class is compiled against this database, and every
   * transaction is opened on it. The adapters and the delete statement also capture it in the
   * constructor.
   */
  public final RoomDatabase __db;

  /**
   * Used by both insertFavoriteSong and insertFavoriteList. It binds one FavoriteSongInfo into the
   * 38 placeholders of an INSERT OR REPLACE.
   */
  public final EntityInsertionAdapter<FavoriteSongInfo> __insertionAdapterOfFavoriteSongInfo;

  /**
   * Turns the prepares list into the text stored in the prepares column and back. The insert
   * binder, the update binder and both readers all use it, so any change to its format also
   * affects rows already stored.
   */
  public final SpiltInfoListConverter __spiltInfoListConverter = new SpiltInfoListConverter();

  /**
   * Does the same job for the templateResponse column, shared by the same four places as the
   * prepares converter.
   */
  public final QETemplateInfoConverter __qETemplateInfoConverter = new QETemplateInfoConverter();

  /**
   * Serves updateFavoriteInfo. It rewrites all 38 columns of the row whose fileId equals the
   * object's fileId.
   */
  public final EntityDeletionOrUpdateAdapter<FavoriteSongInfo> __updateAdapterOfFavoriteSongInfo;

  /**
   * One DELETE statement reused across deleteSong calls; each call acquires it, binds the id and
   * releases it.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteSong;

  /**
   * Only builds the three write helpers against the given database; no SQL runs here. Queries
   * execute only when a public method is called.
   */
  public FavoriteInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL text and bind fills it in for one entity. Room calls bind once
    // per object, so inserting a list reuses the same statement for every element.
    this.__insertionAdapterOfFavoriteSongInfo = new EntityInsertionAdapter<FavoriteSongInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an object that conflicts with a stored row on a unique or primary key
        // replaces that row instead of failing, so insertFavoriteSong also works as an upsert. The
        // column order here fixes the placeholder numbers used in bind: the nth column listed is
        // placeholder n, 38 in all.
        return "INSERT OR REPLACE INTO `favoriteInfo` (`collectType`,`fileId`,`sourceType`,`relationCode`,`parentId`,`collectTime`,`extendInfo`,`collected`,`rootId`,`description`,`size`,`downloadUrl`,`collectExtend`,`cover`,`createTime`,`title`,`version`,`generateTime`,`icon`,`tags`,`groupCode`,`coverLarge`,`duration`,`lyrics`,`lyricUrl`,`lyrTimelineFileUrl`,`isPlaying`,`isPending`,`mode`,`makeInstrumental`,`from`,`type`,`newFlag`,`taskMode`,`genderType`,`image2SongUrl`,`prepares`,`templateResponse`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds each property to the placeholder at the same position in the column list, for
      // example collectType to 1 and templateResponse to 38. A new column must be added to the
      // query and to this method at the same index. Otherwise every later value lands in the wrong
      // column.
      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSongInfo value) {
        // Numeric properties are bound directly with no null check, so these columns always
        // receive a value.
        stmt.bindLong(1, value.getCollectType());
        stmt.bindLong(2, value.getFileId());
        stmt.bindLong(3, value.getSourceType());
        // Nullable text properties all follow one pattern: a null reference is stored as SQL NULL
        // and any other value as text, so the readers can tell the two apart.
        if (value.getRelationCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRelationCode());
        }
        // parentId is bound as a double, but the readers take it back with getFloat, so only float
        // precision comes back.
        stmt.bindDouble(5, value.getParentId());
        if (value.getCollectTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCollectTime());
        }
        if (value.getExtendInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtendInfo());
        }
        // SQLite has no boolean type, so flags are stored as integers: true becomes 1 and false
        // becomes 0. The readers treat any nonzero value as true.
        final int _tmp = value.getCollected() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindDouble(9, value.getRootId());
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        // size follows the same double-in, float-out rule as parentId, and so does rootId above.
        stmt.bindDouble(11, value.getSize());
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadUrl());
        }
        if (value.getCollectExtend() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCollectExtend());
        }
        if (value.getCover() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCover());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCreateTime());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTitle());
        }
        stmt.bindLong(17, value.getVersion());
        if (value.getGenerateTime() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getGenerateTime());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIcon());
        }
        if (value.getTags() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTags());
        }
        if (value.getGroupCode() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGroupCode());
        }
        if (value.getCoverLarge() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCoverLarge());
        }
        // duration goes in with bindLong and comes back with getLong, so it keeps its full 64-bit
        // range.
        stmt.bindLong(23, value.getDuration());
        if (value.getLyrics() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getLyrics());
        }
        if (value.getLyricUrl() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getLyricUrl());
        }
        if (value.getLyrTimelineFileUrl() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getLyrTimelineFileUrl());
        }
        // isPlaying and isPending use the same 1/0 encoding as collected, and so do
        // makeInstrumental and newFlag below.
        final int _tmp_1 = value.isPlaying() ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        final int _tmp_2 = value.isPending() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        if (value.getMode() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getMode());
        }
        final int _tmp_3 = value.getMakeInstrumental() ? 1 : 0;
        stmt.bindLong(30, _tmp_3);
        if (value.getFrom() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getFrom());
        }
        stmt.bindLong(32, value.getType());
        final int _tmp_4 = value.getNewFlag() ? 1 : 0;
        stmt.bindLong(33, _tmp_4);
        if (value.getTaskMode() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTaskMode());
        }
        stmt.bindLong(35, value.getGenderType());
        if (value.getImage2SongUrl() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getImage2SongUrl());
        }
        // The list is stored as one text column through the converter. toJson here and fromJson
        // in the reads must stay each other's inverse, or a row will not read back as it was
        // written. A null result is stored as NULL.
        final String _tmp_5 = __spiltInfoListConverter.toJson(value.getPrepares());
        if (_tmp_5 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_5);
        }
        // This follows the same rule as prepares: toJson here and fromJson in the reads must
        // stay each other's inverse. A null result is stored as NULL.
        final String _tmp_6 = __qETemplateInfoConverter.toJson(value.getTemplateResponse());
        if (_tmp_6 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_6);
        }
      }
    };
    // Room's handle method runs this statement for one object and reports how many rows changed.
    // updateFavoriteInfo ignores that count, so an object with no matching row changes nothing and
    // raises no error.
    this.__updateAdapterOfFavoriteSongInfo = new EntityDeletionOrUpdateAdapter<FavoriteSongInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an exception instead of
        // replacing or ignoring; the transaction in updateFavoriteInfo is then rolled back.
        // Placeholders 1 to 38 follow the insert's column order, and placeholder 39 is the WHERE
        // key.
        return "UPDATE OR ABORT `favoriteInfo` SET `collectType` = ?,`fileId` = ?,`sourceType` = ?,`relationCode` = ?,`parentId` = ?,`collectTime` = ?,`extendInfo` = ?,`collected` = ?,`rootId` = ?,`description` = ?,`size` = ?,`downloadUrl` = ?,`collectExtend` = ?,`cover` = ?,`createTime` = ?,`title` = ?,`version` = ?,`generateTime` = ?,`icon` = ?,`tags` = ?,`groupCode` = ?,`coverLarge` = ?,`duration` = ?,`lyrics` = ?,`lyricUrl` = ?,`lyrTimelineFileUrl` = ?,`isPlaying` = ?,`isPending` = ?,`mode` = ?,`makeInstrumental` = ?,`from` = ?,`type` = ?,`newFlag` = ?,`taskMode` = ?,`genderType` = ?,`image2SongUrl` = ?,`prepares` = ?,`templateResponse` = ? WHERE `fileId` = ?";
      }

      // Placeholders 1 to 38 are bound exactly as in the insert binder, so a column change must be
      // made in both binders and both readers together.
      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSongInfo value) {
        stmt.bindLong(1, value.getCollectType());
        // fileId is set here and also matched in the WHERE clause at the end. Both values come
        // from the same getter, so the value written always equals the one matched.
        stmt.bindLong(2, value.getFileId());
        stmt.bindLong(3, value.getSourceType());
        if (value.getRelationCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRelationCode());
        }
        stmt.bindDouble(5, value.getParentId());
        if (value.getCollectTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCollectTime());
        }
        if (value.getExtendInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtendInfo());
        }
        final int _tmp = value.getCollected() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindDouble(9, value.getRootId());
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        stmt.bindDouble(11, value.getSize());
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadUrl());
        }
        if (value.getCollectExtend() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCollectExtend());
        }
        if (value.getCover() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCover());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCreateTime());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTitle());
        }
        stmt.bindLong(17, value.getVersion());
        if (value.getGenerateTime() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getGenerateTime());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIcon());
        }
        if (value.getTags() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTags());
        }
        if (value.getGroupCode() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGroupCode());
        }
        if (value.getCoverLarge() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCoverLarge());
        }
        stmt.bindLong(23, value.getDuration());
        if (value.getLyrics() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getLyrics());
        }
        if (value.getLyricUrl() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getLyricUrl());
        }
        if (value.getLyrTimelineFileUrl() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getLyrTimelineFileUrl());
        }
        final int _tmp_1 = value.isPlaying() ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        final int _tmp_2 = value.isPending() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        if (value.getMode() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getMode());
        }
        final int _tmp_3 = value.getMakeInstrumental() ? 1 : 0;
        stmt.bindLong(30, _tmp_3);
        if (value.getFrom() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getFrom());
        }
        stmt.bindLong(32, value.getType());
        final int _tmp_4 = value.getNewFlag() ? 1 : 0;
        stmt.bindLong(33, _tmp_4);
        if (value.getTaskMode() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTaskMode());
        }
        stmt.bindLong(35, value.getGenderType());
        if (value.getImage2SongUrl() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getImage2SongUrl());
        }
        // Both converters run here exactly as in the insert binder, so a stored row reads back the
        // same whether it was written by an insert or an update.
        final String _tmp_5 = __spiltInfoListConverter.toJson(value.getPrepares());
        if (_tmp_5 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_5);
        }
        final String _tmp_6 = __qETemplateInfoConverter.toJson(value.getTemplateResponse());
        if (_tmp_6 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_6);
        }
        // The object's own fileId selects the row to rewrite. Because the SET part writes the same
        // value back, an update never changes a row's fileId. Within this class, changing fileId
        // takes deleteSong followed by an insert.
        stmt.bindLong(39, value.getFileId());
      }
    };
    // SharedSQLiteStatement hands out one compiled statement while it is free, so repeated deletes
    // do not recompile the SQL.
    this.__preparedStmtOfDeleteSong = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by fileId only. Deleting an id that is not stored removes nothing and raises no
        // error.
        final String _query = "DELETE FROM favoriteInfo WHERE fileId = ?";
        return _query;
      }
    };
  }

  /**
   * Stores one song, replacing any conflicting row, inside its own transaction. If the insert
   * throws, setTransactionSuccessful is skipped and endTransaction rolls the write back before the
   * exception reaches the caller.
   */
  @Override
  public void insertFavoriteSong(final FavoriteSongInfo songInfo) {
    // Room's check that this blocking call is not made from a coroutine inside a suspending
    // transaction; if it is, it throws before any SQL runs.
    __db.assertNotSuspendingTransaction();
    // If the caller already holds a transaction on this database, this one nests inside it, and
    // the write commits only when the outer transaction does.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteSongInfo.insert(songInfo);
      // Reached only when the insert returned normally; the commit itself happens in
      // endTransaction.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so the transaction is always closed: committed after
      // setTransactionSuccessful, rolled back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row whose fileId matches songInfo, with the same commit-or-rollback rule
   * as insertFavoriteSong. An object that is not yet stored is not inserted.
   */
  @Override
  public void updateFavoriteInfo(final FavoriteSongInfo songInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 39 placeholders and executes the statement; the row count it returns is
      // discarded here.
      __updateAdapterOfFavoriteSongInfo.handle(songInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose fileId equals the given string. The statement is acquired before the
   * transaction opens and released after it closes, and the finally still releases it when the
   * delete throws.
   */
  @Override
  public void deleteSong(final String fileId) {
    __db.assertNotSuspendingTransaction();
    // Returns the shared compiled statement, or a new one if another call holds it; the bind below
    // replaces any earlier value at index 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSong.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL. In SQL, fileId = NULL is never true, so a null id deletes
    // nothing.
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of removed rows, but the count is dropped, so
      // callers cannot tell whether anything was deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release comes after endTransaction and runs on every path. Otherwise the shared
      // statement would stay checked out, and each later delete would get a fresh one.
      __preparedStmtOfDeleteSong.release(_stmt);
    }
  }

  /**
   * Returns the row with the given fileId, or null when there is none. The RoomSQLiteQuery comes
   * from Room's pool, sized for one argument, and goes back in the finally together with the
   * closed cursor.
   */
  @Override
  public FavoriteSongInfo getFavoriteInfo(final long fileId) {
    final String _sql = "SELECT * FROM favoriteInfo WHERE fileId = ?";
    // The second argument is the number of bind arguments and must match the single placeholder in
    // _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the table lacks one of these columns, even when no row matches.
      final int _cursorIndexOfCollectType = CursorUtil.getColumnIndexOrThrow(_cursor, "collectType");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfRelationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "relationCode");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collectTime");
      final int _cursorIndexOfExtendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendInfo");
      final int _cursorIndexOfCollected = CursorUtil.getColumnIndexOrThrow(_cursor, "collected");
      final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "rootId");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfCollectExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "collectExtend");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfGenerateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "generateTime");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
      final int _cursorIndexOfCoverLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLarge");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfLyrics = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrics");
      final int _cursorIndexOfLyricUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyricUrl");
      final int _cursorIndexOfLyrTimelineFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrTimelineFileUrl");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
      final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMakeInstrumental = CursorUtil.getColumnIndexOrThrow(_cursor, "makeInstrumental");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNewFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "newFlag");
      final int _cursorIndexOfTaskMode = CursorUtil.getColumnIndexOrThrow(_cursor, "taskMode");
      final int _cursorIndexOfGenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "genderType");
      final int _cursorIndexOfImage2SongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image2SongUrl");
      final int _cursorIndexOfPrepares = CursorUtil.getColumnIndexOrThrow(_cursor, "prepares");
      final int _cursorIndexOfTemplateResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "templateResponse");
      // Assigned on exactly one of the two branches below, so the method returns either a fully
      // filled object or null.
      final FavoriteSongInfo _result;
      // moveToFirst returns false for an empty result, which leads to the null branch. If several
      // rows carried the same fileId, only the first would be read.
      if (_cursor.moveToFirst()) {
        _result = new FavoriteSongInfo();
        // Columns are copied into the new object through its setters, in the same order as the
        // insert binder lists them.
        _result.setCollectType(_cursor.getInt(_cursorIndexOfCollectType));
        _result.setFileId(_cursor.getLong(_cursorIndexOfFileId));
        _result.setSourceType(_cursor.getInt(_cursorIndexOfSourceType));
        final String _tmpRelationCode;
        // The isNull check comes first so that a stored NULL stays a null reference; any other
        // text is copied as is.
        if (_cursor.isNull(_cursorIndexOfRelationCode)) {
          _tmpRelationCode = null;
        } else {
          _tmpRelationCode = _cursor.getString(_cursorIndexOfRelationCode);
        }
        _result.setRelationCode(_tmpRelationCode);
        // Read with getFloat although written with bindDouble, so only float precision comes back.
        _result.setParentId(_cursor.getFloat(_cursorIndexOfParentId));
        final String _tmpCollectTime;
        if (_cursor.isNull(_cursorIndexOfCollectTime)) {
          _tmpCollectTime = null;
        } else {
          _tmpCollectTime = _cursor.getString(_cursorIndexOfCollectTime);
        }
        _result.setCollectTime(_tmpCollectTime);
        final String _tmpExtendInfo;
        if (_cursor.isNull(_cursorIndexOfExtendInfo)) {
          _tmpExtendInfo = null;
        } else {
          _tmpExtendInfo = _cursor.getString(_cursorIndexOfExtendInfo);
        }
        _result.setExtendInfo(_tmpExtendInfo);
        final boolean _tmpCollected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCollected);
        // Any nonzero integer reads as true, so a row written elsewhere with, say, 2 in this
        // column still loads as collected.
        _tmpCollected = _tmp != 0;
        _result.setCollected(_tmpCollected);
        _result.setRootId(_cursor.getFloat(_cursorIndexOfRootId));
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        _result.setSize(_cursor.getFloat(_cursorIndexOfSize));
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _result.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpCollectExtend;
        if (_cursor.isNull(_cursorIndexOfCollectExtend)) {
          _tmpCollectExtend = null;
        } else {
          _tmpCollectExtend = _cursor.getString(_cursorIndexOfCollectExtend);
        }
        _result.setCollectExtend(_tmpCollectExtend);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _result.setCover(_tmpCover);
        final String _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        final String _tmpGenerateTime;
        if (_cursor.isNull(_cursorIndexOfGenerateTime)) {
          _tmpGenerateTime = null;
        } else {
          _tmpGenerateTime = _cursor.getString(_cursorIndexOfGenerateTime);
        }
        _result.setGenerateTime(_tmpGenerateTime);
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        _result.setIcon(_tmpIcon);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _result.setTags(_tmpTags);
        final String _tmpGroupCode;
        if (_cursor.isNull(_cursorIndexOfGroupCode)) {
          _tmpGroupCode = null;
        } else {
          _tmpGroupCode = _cursor.getString(_cursorIndexOfGroupCode);
        }
        _result.setGroupCode(_tmpGroupCode);
        final String _tmpCoverLarge;
        if (_cursor.isNull(_cursorIndexOfCoverLarge)) {
          _tmpCoverLarge = null;
        } else {
          _tmpCoverLarge = _cursor.getString(_cursorIndexOfCoverLarge);
        }
        _result.setCoverLarge(_tmpCoverLarge);
        // fileId and duration are the only columns read with getLong, so no other numeric column
        // keeps a 64-bit value.
        _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
        final String _tmpLyrics;
        if (_cursor.isNull(_cursorIndexOfLyrics)) {
          _tmpLyrics = null;
        } else {
          _tmpLyrics = _cursor.getString(_cursorIndexOfLyrics);
        }
        _result.setLyrics(_tmpLyrics);
        final String _tmpLyricUrl;
        if (_cursor.isNull(_cursorIndexOfLyricUrl)) {
          _tmpLyricUrl = null;
        } else {
          _tmpLyricUrl = _cursor.getString(_cursorIndexOfLyricUrl);
        }
        _result.setLyricUrl(_tmpLyricUrl);
        final String _tmpLyrTimelineFileUrl;
        if (_cursor.isNull(_cursorIndexOfLyrTimelineFileUrl)) {
          _tmpLyrTimelineFileUrl = null;
        } else {
          _tmpLyrTimelineFileUrl = _cursor.getString(_cursorIndexOfLyrTimelineFileUrl);
        }
        _result.setLyrTimelineFileUrl(_tmpLyrTimelineFileUrl);
        final boolean _tmpIsPlaying;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_1 != 0;
        _result.setPlaying(_tmpIsPlaying);
        final boolean _tmpIsPending;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPending);
        _tmpIsPending = _tmp_2 != 0;
        _result.setPending(_tmpIsPending);
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        _result.setMode(_tmpMode);
        final boolean _tmpMakeInstrumental;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMakeInstrumental);
        _tmpMakeInstrumental = _tmp_3 != 0;
        _result.setMakeInstrumental(_tmpMakeInstrumental);
        final String _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        }
        _result.setFrom(_tmpFrom);
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        final boolean _tmpNewFlag;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNewFlag);
        _tmpNewFlag = _tmp_4 != 0;
        _result.setNewFlag(_tmpNewFlag);
        final String _tmpTaskMode;
        if (_cursor.isNull(_cursorIndexOfTaskMode)) {
          _tmpTaskMode = null;
        } else {
          _tmpTaskMode = _cursor.getString(_cursorIndexOfTaskMode);
        }
        _result.setTaskMode(_tmpTaskMode);
        _result.setGenderType(_cursor.getInt(_cursorIndexOfGenderType));
        final String _tmpImage2SongUrl;
        if (_cursor.isNull(_cursorIndexOfImage2SongUrl)) {
          _tmpImage2SongUrl = null;
        } else {
          _tmpImage2SongUrl = _cursor.getString(_cursorIndexOfImage2SongUrl);
        }
        _result.setImage2SongUrl(_tmpImage2SongUrl);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPrepares)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPrepares);
        }
        // A NULL column reaches fromJson as null, so the converter alone decides what an absent
        // value becomes.
        _result.setPrepares(__spiltInfoListConverter.fromJson(_tmp_5));
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTemplateResponse)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfTemplateResponse);
        }
        _result.setTemplateResponse(__qETemplateInfoConverter.fromJson(_tmp_6));
      } else {
        // With no matching row the caller receives null, not an empty object.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query returns the pooled query object for reuse.
      // Both run even when a column read or a converter call throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored favorite as a new list, one object per row. The query has no ORDER BY, so
   * the order is whatever SQLite returns. An empty table gives an empty list, never null.
   */
  @Override
  public List<FavoriteSongInfo> getFavoriteList() {
    final String _sql = "SELECT * FROM favoriteInfo";
    // The second argument is zero because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name lookup as in getFavoriteInfo: a missing column throws before the loop starts.
      final int _cursorIndexOfCollectType = CursorUtil.getColumnIndexOrThrow(_cursor, "collectType");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfRelationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "relationCode");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collectTime");
      final int _cursorIndexOfExtendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extendInfo");
      final int _cursorIndexOfCollected = CursorUtil.getColumnIndexOrThrow(_cursor, "collected");
      final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "rootId");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfCollectExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "collectExtend");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfGenerateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "generateTime");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
      final int _cursorIndexOfCoverLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLarge");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfLyrics = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrics");
      final int _cursorIndexOfLyricUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyricUrl");
      final int _cursorIndexOfLyrTimelineFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrTimelineFileUrl");
      final int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
      final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMakeInstrumental = CursorUtil.getColumnIndexOrThrow(_cursor, "makeInstrumental");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNewFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "newFlag");
      final int _cursorIndexOfTaskMode = CursorUtil.getColumnIndexOrThrow(_cursor, "taskMode");
      final int _cursorIndexOfGenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "genderType");
      final int _cursorIndexOfImage2SongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image2SongUrl");
      final int _cursorIndexOfPrepares = CursorUtil.getColumnIndexOrThrow(_cursor, "prepares");
      final int _cursorIndexOfTemplateResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "templateResponse");
      // Sized to the row count up front, so adding rows never resizes it. For 0 rows the list
      // starts and stays empty.
      final List<FavoriteSongInfo> _result = new ArrayList<FavoriteSongInfo>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row. Each field is read exactly as in getFavoriteInfo.
      while(_cursor.moveToNext()) {
        final FavoriteSongInfo _item;
        _item = new FavoriteSongInfo();
        _item.setCollectType(_cursor.getInt(_cursorIndexOfCollectType));
        _item.setFileId(_cursor.getLong(_cursorIndexOfFileId));
        _item.setSourceType(_cursor.getInt(_cursorIndexOfSourceType));
        final String _tmpRelationCode;
        if (_cursor.isNull(_cursorIndexOfRelationCode)) {
          _tmpRelationCode = null;
        } else {
          _tmpRelationCode = _cursor.getString(_cursorIndexOfRelationCode);
        }
        _item.setRelationCode(_tmpRelationCode);
        _item.setParentId(_cursor.getFloat(_cursorIndexOfParentId));
        final String _tmpCollectTime;
        if (_cursor.isNull(_cursorIndexOfCollectTime)) {
          _tmpCollectTime = null;
        } else {
          _tmpCollectTime = _cursor.getString(_cursorIndexOfCollectTime);
        }
        _item.setCollectTime(_tmpCollectTime);
        final String _tmpExtendInfo;
        if (_cursor.isNull(_cursorIndexOfExtendInfo)) {
          _tmpExtendInfo = null;
        } else {
          _tmpExtendInfo = _cursor.getString(_cursorIndexOfExtendInfo);
        }
        _item.setExtendInfo(_tmpExtendInfo);
        final boolean _tmpCollected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCollected);
        _tmpCollected = _tmp != 0;
        _item.setCollected(_tmpCollected);
        _item.setRootId(_cursor.getFloat(_cursorIndexOfRootId));
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        _item.setSize(_cursor.getFloat(_cursorIndexOfSize));
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _item.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpCollectExtend;
        if (_cursor.isNull(_cursorIndexOfCollectExtend)) {
          _tmpCollectExtend = null;
        } else {
          _tmpCollectExtend = _cursor.getString(_cursorIndexOfCollectExtend);
        }
        _item.setCollectExtend(_tmpCollectExtend);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        _item.setCover(_tmpCover);
        final String _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        final String _tmpGenerateTime;
        if (_cursor.isNull(_cursorIndexOfGenerateTime)) {
          _tmpGenerateTime = null;
        } else {
          _tmpGenerateTime = _cursor.getString(_cursorIndexOfGenerateTime);
        }
        _item.setGenerateTime(_tmpGenerateTime);
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        _item.setIcon(_tmpIcon);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _item.setTags(_tmpTags);
        final String _tmpGroupCode;
        if (_cursor.isNull(_cursorIndexOfGroupCode)) {
          _tmpGroupCode = null;
        } else {
          _tmpGroupCode = _cursor.getString(_cursorIndexOfGroupCode);
        }
        _item.setGroupCode(_tmpGroupCode);
        final String _tmpCoverLarge;
        if (_cursor.isNull(_cursorIndexOfCoverLarge)) {
          _tmpCoverLarge = null;
        } else {
          _tmpCoverLarge = _cursor.getString(_cursorIndexOfCoverLarge);
        }
        _item.setCoverLarge(_tmpCoverLarge);
        _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
        final String _tmpLyrics;
        if (_cursor.isNull(_cursorIndexOfLyrics)) {
          _tmpLyrics = null;
        } else {
          _tmpLyrics = _cursor.getString(_cursorIndexOfLyrics);
        }
        _item.setLyrics(_tmpLyrics);
        final String _tmpLyricUrl;
        if (_cursor.isNull(_cursorIndexOfLyricUrl)) {
          _tmpLyricUrl = null;
        } else {
          _tmpLyricUrl = _cursor.getString(_cursorIndexOfLyricUrl);
        }
        _item.setLyricUrl(_tmpLyricUrl);
        final String _tmpLyrTimelineFileUrl;
        if (_cursor.isNull(_cursorIndexOfLyrTimelineFileUrl)) {
          _tmpLyrTimelineFileUrl = null;
        } else {
          _tmpLyrTimelineFileUrl = _cursor.getString(_cursorIndexOfLyrTimelineFileUrl);
        }
        _item.setLyrTimelineFileUrl(_tmpLyrTimelineFileUrl);
        final boolean _tmpIsPlaying;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlaying);
        _tmpIsPlaying = _tmp_1 != 0;
        _item.setPlaying(_tmpIsPlaying);
        final boolean _tmpIsPending;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPending);
        _tmpIsPending = _tmp_2 != 0;
        _item.setPending(_tmpIsPending);
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        _item.setMode(_tmpMode);
        final boolean _tmpMakeInstrumental;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMakeInstrumental);
        _tmpMakeInstrumental = _tmp_3 != 0;
        _item.setMakeInstrumental(_tmpMakeInstrumental);
        final String _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        }
        _item.setFrom(_tmpFrom);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        final boolean _tmpNewFlag;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNewFlag);
        _tmpNewFlag = _tmp_4 != 0;
        _item.setNewFlag(_tmpNewFlag);
        final String _tmpTaskMode;
        if (_cursor.isNull(_cursorIndexOfTaskMode)) {
          _tmpTaskMode = null;
        } else {
          _tmpTaskMode = _cursor.getString(_cursorIndexOfTaskMode);
        }
        _item.setTaskMode(_tmpTaskMode);
        _item.setGenderType(_cursor.getInt(_cursorIndexOfGenderType));
        final String _tmpImage2SongUrl;
        if (_cursor.isNull(_cursorIndexOfImage2SongUrl)) {
          _tmpImage2SongUrl = null;
        } else {
          _tmpImage2SongUrl = _cursor.getString(_cursorIndexOfImage2SongUrl);
        }
        _item.setImage2SongUrl(_tmpImage2SongUrl);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfPrepares)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfPrepares);
        }
        // fromJson runs once per row, with that row's text or with null for a NULL column.
        _item.setPrepares(__spiltInfoListConverter.fromJson(_tmp_5));
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTemplateResponse)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfTemplateResponse);
        }
        _item.setTemplateResponse(__qETemplateInfoConverter.fromJson(_tmp_6));
        _result.add(_item);
      }
      // The returned ArrayList is no longer tied to the cursor, which the finally closes before
      // the caller sees the list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts the whole list in one transaction, using the same INSERT OR REPLACE for each element.
   * If any element throws, none of the list is kept. An empty list commits an empty transaction
   * and changes nothing.
   */
  @Override
  public void insertFavoriteList(final List<FavoriteSongInfo> songInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list overload binds and executes the statement once per element, in list order. When
      // two elements conflict on the same key, the later one replaces the earlier.
      __insertionAdapterOfFavoriteSongInfo.insert(songInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the shared immutable empty list from Collections; adding to it throws
   * UnsupportedOperationException. It is static and reads no state, so it can be called without an
   * instance.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
