/*
 * Maps SongInfo objects to and from rows of the SongInfo SQLite table through the Room runtime.
 * The constructor builds four reusable statement helpers on one RoomDatabase: an insert-or-replace
 * adapter, an update adapter matched on fileId, and two single-argument DELETE statements. Each
 * write method runs its statement in its own transaction. The two readers run a SELECT, look up
 * column indexes by name and copy each row into a new SongInfo. The prepares list passes through
 * the shared SpiltInfoListConverter on both write and read paths, and booleans are stored as 1 or
 * 0.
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

import com.valmenix.zoo.base.template.db.SongInfo;
import com.valmenix.zoo.base.template.db.SongInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SongInfoDaoImpl implements SongInfoDao {
  // Database that every statement runs on and whose transaction calls wrap each write; it is set
  // once in the constructor.
  public final RoomDatabase __db;

  // Writes whole SongInfo rows. Its bind order must match the column list in its query, so a
  // column added to one must be added to the other at the same position.
  public final EntityInsertionAdapter<SongInfo> __insertionAdapterOfSongInfo;

  // Rewrites every column of the row whose fileId equals the entity's fileId; only updateSongInfo
  // uses it.
  public final EntityDeletionOrUpdateAdapter<SongInfo> __updateAdapterOfSongInfo;

  // Reusable DELETE matched on fileId. deleteSong acquires it and must release it afterward so the
  // next caller can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDeleteSong;

  // Reusable DELETE matched on relationCode, acquired and released by deleteSongByReleationCode.
  public final SharedSQLiteStatement __preparedStmtOfDeleteSongByReleationCode;

  // A single converter instance, shared by both write adapters and both readers, that turns the
  // prepares list into a string and back.
  public final SpiltInfoListConverter __spiltInfoListConverter = new SpiltInfoListConverter();

  // Builds all four helpers up front. Each one holds statement text and binding logic that the
  // write methods use later.
  public SongInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL text, and bind fills one row's placeholders from a SongInfo;
    // the adapter calls bind once for each entity it inserts.
    this.__insertionAdapterOfSongInfo = new EntityInsertionAdapter<SongInfo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that collides on a unique key with this one instead of
        // failing. The 34 listed columns match the 34 placeholders, which bind numbers 1 to 34.
        return "INSERT OR REPLACE INTO `SongInfo` (`collectType`,`fileId`,`sourceType`,`relationCode`,`parentId`,`collectTime`,`extendInfo`,`collected`,`rootId`,`description`,`size`,`downloadUrl`,`collectExtend`,`cover`,`createTime`,`title`,`version`,`generateTime`,`icon`,`tags`,`coverLarge`,`duration`,`lyrics`,`mode`,`makeInstrumental`,`type`,`newFlag`,`taskMode`,`genderType`,`lyricUrl`,`lyrTimelineFileUrl`,`image2SongUrl`,`prepares`,`rateScore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongInfo value) {
        // SQLite placeholders start at 1 and follow the column list above: collectType is 1,
        // fileId is 2, and so on up to rateScore at 34.
        stmt.bindLong(1, value.collectType);
        stmt.bindLong(2, value.fileId);
        stmt.bindLong(3, value.sourceType);
        // Each nullable String goes through this null check, so a null field is stored as SQL NULL
        // and bindString only ever receives a non-null value; the same check repeats for every
        // String column below.
        if (value.relationCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.relationCode);
        }
        // parentId, rootId and size are written with bindDouble but read back with getFloat, so a
        // loaded value has float precision.
        stmt.bindDouble(5, value.parentId);
        if (value.collectTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.collectTime);
        }
        if (value.extendInfo == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.extendInfo);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers treat any
        // nonzero value as true.
        _tmp = value.collected ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindDouble(9, value.rootId);
        if (value.description == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.description);
        }
        stmt.bindDouble(11, value.size);
        if (value.downloadUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.downloadUrl);
        }
        if (value.collectExtend == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.collectExtend);
        }
        if (value.cover == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.cover);
        }
        if (value.createTime == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.createTime);
        }
        if (value.title == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.title);
        }
        // version, type, genderType and collectType go through bindLong, which widens int values
        // without loss.
        stmt.bindLong(17, value.version);
        if (value.generateTime == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.generateTime);
        }
        if (value.icon == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.icon);
        }
        if (value.tags == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.tags);
        }
        if (value.coverLarge == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.coverLarge);
        }
        // duration is bound as a 64-bit integer and read back with getLong, so the full long range
        // survives a round trip.
        stmt.bindLong(22, value.duration);
        if (value.lyrics == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.lyrics);
        }
        if (value.mode == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.mode);
        }
        final int _tmp_1;
        _tmp_1 = value.makeInstrumental ? 1 : 0;
        stmt.bindLong(25, _tmp_1);
        stmt.bindLong(26, value.type);
        final int _tmp_2;
        _tmp_2 = value.newFlag ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        if (value.taskMode == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.taskMode);
        }
        stmt.bindLong(29, value.genderType);
        if (value.lyricUrl == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.lyricUrl);
        }
        if (value.lyrTimelineFileUrl == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.lyrTimelineFileUrl);
        }
        if (value.image2SongUrl == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.image2SongUrl);
        }
        final String _tmp_3;
        // prepares is the one field that is neither a primitive nor a String. The converter turns
        // the list into a string, and a null result from the converter is stored as SQL NULL.
        _tmp_3 = __spiltInfoListConverter.toJson(value.prepares);
        if (_tmp_3 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_3);
        }
        // rateScore is the last of the 34 columns; the readers load it with getInt.
        stmt.bindLong(34, value.rateScore);
      }
    };
    // Repeats the insert adapter's 34 SET bindings and adds a 35th for the WHERE clause; handle
    // runs it for one entity.
    this.__updateAdapterOfSongInfo = new EntityDeletionOrUpdateAdapter<SongInfo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation stop the statement with an exception
        // instead of skipping or replacing rows. If no row has the given fileId, nothing changes
        // and no error is raised. fileId is both set and matched with the same value, so this
        // statement can never move a row to a new fileId.
        return "UPDATE OR ABORT `SongInfo` SET `collectType` = ?,`fileId` = ?,`sourceType` = ?,`relationCode` = ?,`parentId` = ?,`collectTime` = ?,`extendInfo` = ?,`collected` = ?,`rootId` = ?,`description` = ?,`size` = ?,`downloadUrl` = ?,`collectExtend` = ?,`cover` = ?,`createTime` = ?,`title` = ?,`version` = ?,`generateTime` = ?,`icon` = ?,`tags` = ?,`coverLarge` = ?,`duration` = ?,`lyrics` = ?,`mode` = ?,`makeInstrumental` = ?,`type` = ?,`newFlag` = ?,`taskMode` = ?,`genderType` = ?,`lyricUrl` = ?,`lyrTimelineFileUrl` = ?,`image2SongUrl` = ?,`prepares` = ?,`rateScore` = ? WHERE `fileId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongInfo value) {
        // Positions 1 to 34 match the insert binding exactly, so both methods must change together
        // when a column changes.
        stmt.bindLong(1, value.collectType);
        stmt.bindLong(2, value.fileId);
        stmt.bindLong(3, value.sourceType);
        if (value.relationCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.relationCode);
        }
        stmt.bindDouble(5, value.parentId);
        if (value.collectTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.collectTime);
        }
        if (value.extendInfo == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.extendInfo);
        }
        final int _tmp;
        _tmp = value.collected ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindDouble(9, value.rootId);
        if (value.description == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.description);
        }
        stmt.bindDouble(11, value.size);
        if (value.downloadUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.downloadUrl);
        }
        if (value.collectExtend == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.collectExtend);
        }
        if (value.cover == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.cover);
        }
        if (value.createTime == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.createTime);
        }
        if (value.title == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.title);
        }
        stmt.bindLong(17, value.version);
        if (value.generateTime == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.generateTime);
        }
        if (value.icon == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.icon);
        }
        if (value.tags == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.tags);
        }
        if (value.coverLarge == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.coverLarge);
        }
        stmt.bindLong(22, value.duration);
        if (value.lyrics == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.lyrics);
        }
        if (value.mode == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.mode);
        }
        final int _tmp_1;
        _tmp_1 = value.makeInstrumental ? 1 : 0;
        stmt.bindLong(25, _tmp_1);
        stmt.bindLong(26, value.type);
        final int _tmp_2;
        _tmp_2 = value.newFlag ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        if (value.taskMode == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.taskMode);
        }
        stmt.bindLong(29, value.genderType);
        if (value.lyricUrl == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.lyricUrl);
        }
        if (value.lyrTimelineFileUrl == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.lyrTimelineFileUrl);
        }
        if (value.image2SongUrl == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.image2SongUrl);
        }
        final String _tmp_3;
        _tmp_3 = __spiltInfoListConverter.toJson(value.prepares);
        if (_tmp_3 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_3);
        }
        stmt.bindLong(34, value.rateScore);
        // Placeholder 35 is the WHERE fileId. Because the same value is also bound at position 2,
        // an entity with fileId 42 matches the row with fileId 42 and rewrites it with fileId 42.
        stmt.bindLong(35, value.fileId);
      }
    };
    // Created once and shared: SharedSQLiteStatement hands back the same statement when it is not
    // in use, so each caller releases it in a finally block.
    this.__preparedStmtOfDeleteSong = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SongInfo WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSongByReleationCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row that shares one relationCode, so a single call can delete several
        // songs.
        final String _query = "DELETE FROM SongInfo WHERE relationCode = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSong(final SongInfo songInfo) {
    // Rejects calls made from inside a suspending Room transaction, because this method blocks and
    // opens its own transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSongInfo.insert(songInfo);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction has to run on every path, including failure; otherwise the transaction
      // would stay open on this connection.
      __db.endTransaction();
    }
  }

  @Override
  public void insertSongList(final List<SongInfo> songInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure on, say, the third of five
      // songs also rolls back the first two. Entries in the list that share a key follow INSERT OR
      // REPLACE, so the later one wins.
      __insertionAdapterOfSongInfo.insert(songInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSongInfo(final SongInfo songInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the update for this one entity. Its affected-row count is dropped,
      // so a fileId with no matching row changes nothing and raises no error.
      __updateAdapterOfSongInfo.handle(songInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSong(final String fileId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after
    // endTransaction in the finally block, so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSong.acquire();
    int _argIndex = 1;
    // A null fileId binds SQL NULL. Since NULL = NULL is never true in SQL, the delete then
    // matches no rows.
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    // The delete runs in its own transaction. executeUpdateDelete returns the number of rows
    // removed, and this method does not use it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSong.release(_stmt);
    }
  }

  @Override
  public void deleteSongByReleationCode(final String releationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSongByReleationCode.acquire();
    int _argIndex = 1;
    // As in deleteSong, a null relationCode argument deletes nothing because an equality test
    // against NULL is never true, so rows whose relationCode is NULL cannot be removed this way.
    if (releationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, releationId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement for the next call, on both the
      // success and failure paths.
      __preparedStmtOfDeleteSongByReleationCode.release(_stmt);
    }
  }

  @Override
  public List<SongInfo> getSongList() {
    // Lists songs newest first by createTime. SQLite sorts NULL lowest, so under DESC the rows
    // with no createTime come last.
    final String _sql = "SELECT * FROM SongInfo ORDER BY createTime DESC";
    // Borrows a pooled query object with zero argument slots; it must be released in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal, which leaves
    // closing the cursor to this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. A missing column throws here rather than producing a half-filled
      // SongInfo.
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
      final int _cursorIndexOfCoverLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLarge");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfLyrics = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrics");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMakeInstrumental = CursorUtil.getColumnIndexOrThrow(_cursor, "makeInstrumental");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNewFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "newFlag");
      final int _cursorIndexOfTaskMode = CursorUtil.getColumnIndexOrThrow(_cursor, "taskMode");
      final int _cursorIndexOfGenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "genderType");
      final int _cursorIndexOfLyricUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyricUrl");
      final int _cursorIndexOfLyrTimelineFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrTimelineFileUrl");
      final int _cursorIndexOfImage2SongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image2SongUrl");
      final int _cursorIndexOfPrepares = CursorUtil.getColumnIndexOrThrow(_cursor, "prepares");
      final int _cursorIndexOfRateScore = CursorUtil.getColumnIndexOrThrow(_cursor, "rateScore");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<SongInfo> _result = new ArrayList<SongInfo>(_cursor.getCount());
      // Each row becomes a new SongInfo whose fields are filled in the same order as the insert
      // binding.
      while(_cursor.moveToNext()) {
        final SongInfo _item;
        _item = new SongInfo();
        _item.collectType = _cursor.getInt(_cursorIndexOfCollectType);
        _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        if (_cursor.isNull(_cursorIndexOfRelationCode)) {
          _item.relationCode = null;
        } else {
          _item.relationCode = _cursor.getString(_cursorIndexOfRelationCode);
        }
        // getFloat narrows the stored double, so a value written as 1.1 comes back as the nearest
        // float, about 1.10000002.
        _item.parentId = _cursor.getFloat(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfCollectTime)) {
          _item.collectTime = null;
        } else {
          _item.collectTime = _cursor.getString(_cursorIndexOfCollectTime);
        }
        if (_cursor.isNull(_cursorIndexOfExtendInfo)) {
          _item.extendInfo = null;
        } else {
          _item.extendInfo = _cursor.getString(_cursorIndexOfExtendInfo);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCollected);
        // Any nonzero integer reads as true, so a stored 2 also gives collected = true.
        _item.collected = _tmp != 0;
        _item.rootId = _cursor.getFloat(_cursorIndexOfRootId);
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.size = _cursor.getFloat(_cursorIndexOfSize);
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item.downloadUrl = null;
        } else {
          _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfCollectExtend)) {
          _item.collectExtend = null;
        } else {
          _item.collectExtend = _cursor.getString(_cursorIndexOfCollectExtend);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _item.cover = null;
        } else {
          _item.cover = _cursor.getString(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _item.createTime = null;
        } else {
          _item.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        if (_cursor.isNull(_cursorIndexOfGenerateTime)) {
          _item.generateTime = null;
        } else {
          _item.generateTime = _cursor.getString(_cursorIndexOfGenerateTime);
        }
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _item.tags = null;
        } else {
          _item.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfCoverLarge)) {
          _item.coverLarge = null;
        } else {
          _item.coverLarge = _cursor.getString(_cursorIndexOfCoverLarge);
        }
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfLyrics)) {
          _item.lyrics = null;
        } else {
          _item.lyrics = _cursor.getString(_cursorIndexOfLyrics);
        }
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _item.mode = null;
        } else {
          _item.mode = _cursor.getString(_cursorIndexOfMode);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMakeInstrumental);
        _item.makeInstrumental = _tmp_1 != 0;
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNewFlag);
        _item.newFlag = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfTaskMode)) {
          _item.taskMode = null;
        } else {
          _item.taskMode = _cursor.getString(_cursorIndexOfTaskMode);
        }
        _item.genderType = _cursor.getInt(_cursorIndexOfGenderType);
        if (_cursor.isNull(_cursorIndexOfLyricUrl)) {
          _item.lyricUrl = null;
        } else {
          _item.lyricUrl = _cursor.getString(_cursorIndexOfLyricUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLyrTimelineFileUrl)) {
          _item.lyrTimelineFileUrl = null;
        } else {
          _item.lyrTimelineFileUrl = _cursor.getString(_cursorIndexOfLyrTimelineFileUrl);
        }
        if (_cursor.isNull(_cursorIndexOfImage2SongUrl)) {
          _item.image2SongUrl = null;
        } else {
          _item.image2SongUrl = _cursor.getString(_cursorIndexOfImage2SongUrl);
        }
        final String _tmp_3;
        // The column is checked for NULL before conversion, so a NULL column reaches fromJson as
        // null rather than as a string; what fromJson returns for null depends on the converter.
        if (_cursor.isNull(_cursorIndexOfPrepares)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPrepares);
        }
        _item.prepares = __spiltInfoListConverter.fromJson(_tmp_3);
        _item.rateScore = _cursor.getInt(_cursorIndexOfRateScore);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query happen on every path, including
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SongInfo getSongInfo(final long fileId) {
    final String _sql = "SELECT * FROM SongInfo WHERE fileId = ?";
    // Pooled query with one argument slot, which the fileId below fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // fileId is bound as a long here, the same way insert and update store it.
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfCoverLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLarge");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfLyrics = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrics");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfMakeInstrumental = CursorUtil.getColumnIndexOrThrow(_cursor, "makeInstrumental");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNewFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "newFlag");
      final int _cursorIndexOfTaskMode = CursorUtil.getColumnIndexOrThrow(_cursor, "taskMode");
      final int _cursorIndexOfGenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "genderType");
      final int _cursorIndexOfLyricUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyricUrl");
      final int _cursorIndexOfLyrTimelineFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrTimelineFileUrl");
      final int _cursorIndexOfImage2SongUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image2SongUrl");
      final int _cursorIndexOfPrepares = CursorUtil.getColumnIndexOrThrow(_cursor, "prepares");
      final int _cursorIndexOfRateScore = CursorUtil.getColumnIndexOrThrow(_cursor, "rateScore");
      final SongInfo _result;
      // Only the first row is read. If fileId matches nothing, moveToFirst returns false and the
      // method returns null, so callers must handle a missing song.
      if(_cursor.moveToFirst()) {
        _result = new SongInfo();
        _result.collectType = _cursor.getInt(_cursorIndexOfCollectType);
        _result.fileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.sourceType = _cursor.getInt(_cursorIndexOfSourceType);
        if (_cursor.isNull(_cursorIndexOfRelationCode)) {
          _result.relationCode = null;
        } else {
          _result.relationCode = _cursor.getString(_cursorIndexOfRelationCode);
        }
        _result.parentId = _cursor.getFloat(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfCollectTime)) {
          _result.collectTime = null;
        } else {
          _result.collectTime = _cursor.getString(_cursorIndexOfCollectTime);
        }
        if (_cursor.isNull(_cursorIndexOfExtendInfo)) {
          _result.extendInfo = null;
        } else {
          _result.extendInfo = _cursor.getString(_cursorIndexOfExtendInfo);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCollected);
        _result.collected = _tmp != 0;
        _result.rootId = _cursor.getFloat(_cursorIndexOfRootId);
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.size = _cursor.getFloat(_cursorIndexOfSize);
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfCollectExtend)) {
          _result.collectExtend = null;
        } else {
          _result.collectExtend = _cursor.getString(_cursorIndexOfCollectExtend);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _result.cover = null;
        } else {
          _result.cover = _cursor.getString(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _result.createTime = null;
        } else {
          _result.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
        if (_cursor.isNull(_cursorIndexOfGenerateTime)) {
          _result.generateTime = null;
        } else {
          _result.generateTime = _cursor.getString(_cursorIndexOfGenerateTime);
        }
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _result.icon = null;
        } else {
          _result.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _result.tags = null;
        } else {
          _result.tags = _cursor.getString(_cursorIndexOfTags);
        }
        if (_cursor.isNull(_cursorIndexOfCoverLarge)) {
          _result.coverLarge = null;
        } else {
          _result.coverLarge = _cursor.getString(_cursorIndexOfCoverLarge);
        }
        _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfLyrics)) {
          _result.lyrics = null;
        } else {
          _result.lyrics = _cursor.getString(_cursorIndexOfLyrics);
        }
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _result.mode = null;
        } else {
          _result.mode = _cursor.getString(_cursorIndexOfMode);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMakeInstrumental);
        _result.makeInstrumental = _tmp_1 != 0;
        _result.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNewFlag);
        _result.newFlag = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfTaskMode)) {
          _result.taskMode = null;
        } else {
          _result.taskMode = _cursor.getString(_cursorIndexOfTaskMode);
        }
        _result.genderType = _cursor.getInt(_cursorIndexOfGenderType);
        if (_cursor.isNull(_cursorIndexOfLyricUrl)) {
          _result.lyricUrl = null;
        } else {
          _result.lyricUrl = _cursor.getString(_cursorIndexOfLyricUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLyrTimelineFileUrl)) {
          _result.lyrTimelineFileUrl = null;
        } else {
          _result.lyrTimelineFileUrl = _cursor.getString(_cursorIndexOfLyrTimelineFileUrl);
        }
        if (_cursor.isNull(_cursorIndexOfImage2SongUrl)) {
          _result.image2SongUrl = null;
        } else {
          _result.image2SongUrl = _cursor.getString(_cursorIndexOfImage2SongUrl);
        }
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPrepares)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPrepares);
        }
        _result.prepares = __spiltInfoListConverter.fromJson(_tmp_3);
        _result.rateScore = _cursor.getInt(_cursorIndexOfRateScore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because the only converter used here is created inside this class, so
  // nothing has to be supplied when the database is built.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
