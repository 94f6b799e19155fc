/*
 * Backs the SongDataBase Room database with one SongInfo table. createOpenHelper wraps a delegate
 * that creates, drops, validates and opens that table at schema version 5.
 * createInvalidationTracker registers SongInfo for change notifications, and songInfoDao hands out
 * one lazily built SongInfoDaoImpl shared by all callers. The identity hash written into
 * room_master_table by createAllTables is compared on later opens with the first hash passed to
 * RoomOpenHelper, so a schema change must update both. clearAllTables empties the table inside a
 * transaction, then checkpoints and vacuums after it ends.
 */
package com.valmenix.zoo.base.template.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.SongInfoDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SongDataBase_Impl extends SongDataBase {
  // Read without a lock in songInfoDao; volatile makes a DAO assigned inside the synchronized
  // block visible to other threads' unlocked reads.
  public volatile SongInfoDao _songInfoDao;

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, because the delete, checkpoint and VACUUM all
    // block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The DELETE runs in a Room transaction, so a failure rolls it back and observers are
      // notified once when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SongInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally after endTransaction, so it runs even if the DELETE throws; the full WAL
      // checkpoint writes logged pages into the main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty and SongInfo is the
    // only tracked table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SongInfo");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 5 with the version stored in the file to choose between
    // creating the schema, running migrations or a destructive recreate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types follow the SongInfo fields: int, long and boolean become INTEGER NOT NULL,
        // float becomes REAL NOT NULL, and String fields and the prepares list become nullable
        // TEXT, with fileId as the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SongInfo` (`collectType` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `sourceType` INTEGER NOT NULL, `relationCode` TEXT, `parentId` REAL NOT NULL, `collectTime` TEXT, `extendInfo` TEXT, `collected` INTEGER NOT NULL, `rootId` REAL NOT NULL, `description` TEXT, `size` REAL NOT NULL, `downloadUrl` TEXT, `collectExtend` TEXT, `cover` TEXT, `createTime` TEXT, `title` TEXT, `version` INTEGER NOT NULL, `generateTime` TEXT, `icon` TEXT, `tags` TEXT, `coverLarge` TEXT, `duration` INTEGER NOT NULL, `lyrics` TEXT, `mode` TEXT, `makeInstrumental` INTEGER NOT NULL, `type` INTEGER NOT NULL, `newFlag` INTEGER NOT NULL, `taskMode` TEXT, `genderType` INTEGER NOT NULL, `lyricUrl` TEXT, `lyrTimelineFileUrl` TEXT, `image2SongUrl` TEXT, `prepares` TEXT, `rateScore` INTEGER NOT NULL, PRIMARY KEY(`fileId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single identity row however often this
        // runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f56c622c4400646877c0e504abf52f4f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the drop, the onDestructiveMigration callbacks run; RoomOpenHelper then calls
        // createAllTables to rebuild an empty table.
        _db.execSQL("DROP TABLE IF EXISTS `SongInfo`");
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
        // mDatabase is assigned before the invalidation tracker is set up and before callbacks
        // run, so both see the open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are dropped before migrations run so they cannot fire during
        // table changes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 34 matches the 34 columns put below; each entry gives type, not-null flag and
        // primary-key position, and only fileId has position 1.
        final HashMap<String, TableInfo.Column> _columnsSongInfo = new HashMap<String, TableInfo.Column>(34);
        _columnsSongInfo.put("collectType", new TableInfo.Column("collectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("sourceType", new TableInfo.Column("sourceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("relationCode", new TableInfo.Column("relationCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("parentId", new TableInfo.Column("parentId", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("collectTime", new TableInfo.Column("collectTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("extendInfo", new TableInfo.Column("extendInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("collected", new TableInfo.Column("collected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("rootId", new TableInfo.Column("rootId", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("size", new TableInfo.Column("size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("collectExtend", new TableInfo.Column("collectExtend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("generateTime", new TableInfo.Column("generateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("coverLarge", new TableInfo.Column("coverLarge", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("lyrics", new TableInfo.Column("lyrics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("makeInstrumental", new TableInfo.Column("makeInstrumental", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("newFlag", new TableInfo.Column("newFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("taskMode", new TableInfo.Column("taskMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("genderType", new TableInfo.Column("genderType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("lyricUrl", new TableInfo.Column("lyricUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("lyrTimelineFileUrl", new TableInfo.Column("lyrTimelineFileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("image2SongUrl", new TableInfo.Column("image2SongUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("prepares", new TableInfo.Column("prepares", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSongInfo.put("rateScore", new TableInfo.Column("rateScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSongInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSongInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSongInfo = new TableInfo("SongInfo", _columnsSongInfo, _foreignKeysSongInfo, _indicesSongInfo);
        // Reads the live table's schema from the database and compares it with the expected
        // TableInfo; any difference in names, types, nullability or key position fails, and the
        // message shows both forms side by side.
        final TableInfo _existingSongInfo = TableInfo.read(_db, "SongInfo");
        if (!_infoSongInfo.equals(_existingSongInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SongInfo(com.valmenix.zoo.base.template.db.SongInfo).\n"
                  + " Expected:\n" + _infoSongInfo + "\n"
                  + " Found:\n" + _existingSongInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f56c622c4400646877c0e504abf52f4f", "fd330414b6b28cd6362053ee23cb712b");
    // The helper is built from the configuration's context, name and factory, with RoomOpenHelper
    // as its callback, so create, upgrade and open all pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the list is empty and the spec map argument is not
    // read.
    List<Migration> _autoMigrations = Arrays.asList();
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converters its implementation needs, so Room can check they
    // were supplied to the builder.
    _typeConvertersMap.put(SongInfoDao.class, SongInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public SongInfoDao songInfoDao() {
    // Double-checked locking: the unlocked read skips synchronizing once the DAO exists, and the
    // second check inside the lock stops two threads from each building one.
    if (_songInfoDao != null) {
      return _songInfoDao;
    } else {
      synchronized(this) {
        if(_songInfoDao == null) {
          _songInfoDao = new SongInfoDaoImpl(this);
        }
        return _songInfoDao;
      }
    }
  }
}
