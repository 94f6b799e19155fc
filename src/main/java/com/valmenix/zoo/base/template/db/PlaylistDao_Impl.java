/*
 * Reads and writes SongEntity rows in the play_list table for MusicDatabase. The constructor
 * builds three reusable writers: an INSERT OR REPLACE adapter used by insert and insertAll, a
 * delete-by-uniqueId adapter used by delete, and a shared DELETE statement used by clear, each run
 * inside a database transaction. Both read methods build a RoomSQLiteQuery and hand it to the
 * private query helper. That helper maps every cursor row to a SongEntity and then closes the
 * cursor and releases the statement.
 */
package com.valmenix.zoo.base.template.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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
 * Data access for the play_list table of SongEntity rows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDao_Impl implements PlaylistDao {
  // The database that built this DAO; its transactions wrap every write and its connection runs
  // every query.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SongEntity> __insertionAdapterOfSongEntity;

  private final EntityDeletionOrUpdateAdapter<SongEntity> __deletionAdapterOfSongEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PlaylistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSongEntity = new EntityInsertionAdapter<SongEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a song whose uniqueId already exists overwrites that row
        // instead of failing; for example, insertAll with two entities sharing one uniqueId leaves
        // a single row holding the second.
        return "INSERT OR REPLACE INTO `play_list` (`uniqueId`,`songId`,`albumId`,`artistId`,`title`,`artist`,`album`,`albumCover`,`uri`,`path`,`fileName`,`duration`,`fileSize`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongEntity value) {
        // Placeholders count from 1 in the column order of the query above, so a new column must
        // be added at the same position in both. Every column is NOT NULL, so each getter must
        // return a value.
        stmt.bindString(1, value.getUniqueId());
        stmt.bindString(2, value.getSongId());
        stmt.bindLong(3, value.getAlbumId());
        stmt.bindLong(4, value.getArtistId());
        stmt.bindString(5, value.getTitle());
        stmt.bindString(6, value.getArtist());
        stmt.bindString(7, value.getAlbum());
        stmt.bindString(8, value.getAlbumCover());
        stmt.bindString(9, value.getUri());
        stmt.bindString(10, value.getPath());
        stmt.bindString(11, value.getFileName());
        stmt.bindLong(12, value.getDuration());
        stmt.bindLong(13, value.getFileSize());
        stmt.bindLong(14, value.getType());
      }
    };
    this.__deletionAdapterOfSongEntity = new EntityDeletionOrUpdateAdapter<SongEntity>(__db) {
      @Override
      public String createQuery() {
        // Only uniqueId is bound, so delete removes whatever row has that key, even if its other
        // fields differ. An entity whose key is not in the table deletes nothing.
        return "DELETE FROM `play_list` WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongEntity value) {
        stmt.bindString(1, value.getUniqueId());
      }
    };
    // One compiled DELETE for clear, acquired and released on each call so it can be reused.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM play_list";
      }
    };
  }

  @Override
  public List<SongEntity> queryAll() {
    // The query has no placeholders, so it is acquired with zero bind slots.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM play_list", 0));
  }

  @Override
  public SongEntity queryByUniqueId(String uniqueId) {
    // One bind slot for the key. Because uniqueId is the primary key, the list holds at most one
    // row, and an unknown id returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM play_list WHERE uniqueId = ?", 1);
    _statement.bindString(1, uniqueId);
    final List<SongEntity> _list = query(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public void insert(SongEntity entity) {
    // Rejects the call while a suspending (coroutine) transaction is active on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Begin, mark successful, end: if insert throws, endTransaction runs without the success
      // mark and the write is rolled back.
      __insertionAdapterOfSongEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SongEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's uniqueId into the DELETE and runs it inside the surrounding
      // transaction.
      __deletionAdapterOfSongEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in finally, so it goes back for
    // reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<SongEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction: either every row lands or, if one insert
      // throws, none do.
      __insertionAdapterOfSongEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Shared by queryAll and queryByUniqueId; it owns the statement passed in and releases it, so
  // callers must not use it afterwards.
  private List<SongEntity> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The false flag asks DBUtil.query for the cursor as returned, without copying it into memory,
    // and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count; an empty table gives an empty list, never null.
      final List<SongEntity> _result = new ArrayList<SongEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SongEntity _item = new SongEntity();
        // Each column index is looked up by name, and getColumnIndexOrThrow throws when a column
        // is missing, so a column renamed in the table must be renamed here too.
        _item.setUniqueId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId")));
        _item.setSongId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "songId")));
        _item.setAlbumId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "albumId")));
        _item.setArtistId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "artistId")));
        _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")));
        _item.setArtist(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "artist")));
        _item.setAlbum(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "album")));
        _item.setAlbumCover(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "albumCover")));
        _item.setUri(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "uri")));
        _item.setPath(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path")));
        _item.setFileName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "fileName")));
        _item.setDuration(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "duration")));
        _item.setFileSize(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize")));
        _item.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in finally happens even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Called by MusicDatabase_Impl when it reports converter needs; the empty list means none are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
