/*
 * Opens and manages the SQLite file behind FavoriteDataBase. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates the favoriteInfo table at version 2, drops it on
 * destructive migration, and passes create, open and destructive-migration events on to the
 * registered callbacks. onOpen records the connection and starts change tracking, which
 * createInvalidationTracker limits to favoriteInfo. clearAllTables empties that table off the main
 * thread and then compacts the file. favoriteInfoDao builds one FavoriteInfoDaoImpl on first use
 * and shares it after that.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.FavoriteInfoDaoImpl;

/**
 * Room implementation of FavoriteDataBase over the favoriteInfo table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDataBase_Impl extends FavoriteDataBase {
  // Cached DAO, null until the first favoriteInfoDao call; volatile so a thread that reads it
  // outside the lock sees a fully built instance.
  private volatile FavoriteInfoDao _favoriteInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate must match the version in the @Database annotation. The two hash
    // strings must match the one that createAllTables writes into room_master_table, because
    // RoomOpenHelper compares them with what the file holds when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // fileId is the primary key, so two songs with the same fileId cannot both be stored. The
        // column named from is backquoted because FROM is an SQL keyword. parentId, rootId and
        // size are REAL, so they come back as floating-point values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favoriteInfo` (`collectType` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `sourceType` INTEGER NOT NULL, `relationCode` TEXT, `parentId` REAL NOT NULL, `collectTime` TEXT, `extendInfo` TEXT, `collected` INTEGER NOT NULL, `rootId` REAL NOT NULL, `description` TEXT, `size` REAL NOT NULL, `downloadUrl` TEXT, `collectExtend` TEXT, `cover` TEXT, `createTime` TEXT, `title` TEXT, `version` INTEGER NOT NULL, `generateTime` TEXT, `icon` TEXT, `tags` TEXT, `groupCode` TEXT, `coverLarge` TEXT, `duration` INTEGER NOT NULL, `lyrics` TEXT, `lyricUrl` TEXT, `lyrTimelineFileUrl` TEXT, `isPlaying` INTEGER NOT NULL, `isPending` INTEGER NOT NULL, `mode` TEXT, `makeInstrumental` INTEGER NOT NULL, `from` TEXT, `type` INTEGER NOT NULL, `newFlag` INTEGER NOT NULL, `taskMode` TEXT, `genderType` INTEGER NOT NULL, `image2SongUrl` TEXT, `prepares` TEXT, `templateResponse` TEXT, PRIMARY KEY(`fileId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so running this step again still
        // leaves one identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dfe03a69f3432fd4b54a348f3c0e47a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room throws the schema away instead of migrating it: the table is dropped
        // first, then each registered callback is told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `favoriteInfo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker started before any callback's
        // onOpen runs, so a callback that reads or observes the table already sees a tracked
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No extra work is done before or after migration steps run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dfe03a69f3432fd4b54a348f3c0e47a6", "dfe03a69f3432fd4b54a348f3c0e47a6");
    // The helper opens the file named in the Room configuration and sends its lifecycle events to
    // the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the Room configuration builds the helper; the file itself is opened
    // only when a readable or writable database is first requested.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only favoriteInfo is watched, with no shadow or view tables, so observers are told only
    // about writes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favoriteInfo");
  }

  @Override
  public void clearAllTables() {
    // Clearing does disk work, so it throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction. The finally block always ends it, and if the delete
      // threw, ending without the success mark rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favoriteInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, a full WAL checkpoint moves the written pages into the main
      // file. VACUUM then shrinks the file, but only when no outer transaction is still open,
      // because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers, under the DAO interface, the converter list that FavoriteInfoDaoImpl reports;
    // Room checks that each listed converter was supplied when the database was built.
    _typeConvertersMap.put(FavoriteInfoDao.class, FavoriteInfoDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migration specs, and getAutoMigrations returns an empty list. Moving an
    // older file to version 2 therefore relies on migrations added to the builder or on the
    // destructive path above.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public FavoriteInfoDao favoriteInfoDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // null check inside the lock stops two racing threads from each building one.
    if (_favoriteInfoDao != null) {
      return _favoriteInfoDao;
    }
    synchronized (this) {
      if (_favoriteInfoDao == null) {
        _favoriteInfoDao = new FavoriteInfoDaoImpl(this);
      }
      return _favoriteInfoDao;
    }
  }
}
