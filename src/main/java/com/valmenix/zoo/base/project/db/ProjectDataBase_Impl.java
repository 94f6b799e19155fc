/*
 * Builds the SQLite open helper behind ProjectDataBase. On first open it creates the project table
 * and Room's master table holding an identity string. On every open it stores the database, starts
 * the invalidation tracker for the project table and forwards events to any callbacks registered
 * on the builder. clearAllTables deletes all rows in a transaction, then checkpoints and vacuums
 * the file. The DAO is built lazily, once per database instance.
 */
package com.valmenix.zoo.base.project.db;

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

import app.database.ProjectDaoImpl;

/**
 * Room implementation of ProjectDataBase over the project table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectDataBase_Impl extends ProjectDataBase {
  // volatile, so the unlocked read in projectDao sees a DAO fully built by another thread.
  private volatile ProjectDao _projectDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 must match the version declared on ProjectDataBase. The identity strings passed
    // after the delegate are compared with the one stored in room_master_table when an existing
    // file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // projectPath is the primary key and the only NOT NULL column, matching the @NonNull key
        // of DBProject. The other columns may hold null, which the boxed Long time fields can
        // carry.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project` (`projectPath` TEXT NOT NULL, `projectName` TEXT, `createTime` INTEGER, `thumbnail` TEXT, `modifyTime` INTEGER, PRIMARY KEY(`projectPath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row under id 42, so recreating the tables
        // rewrites the stored identity instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49ee426953ed5c6513df96cac2c23aeb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Callbacks hear onDestructiveMigration only after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `project`");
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
        // The database is stored and the tracker attached before user callbacks run, so a callback
        // that queries or observes the table finds both ready.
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
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "49ee426953ed5c6513df96cac2c23aeb", "49ee426953ed5c6513df96cac2c23aeb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory opens the file named in configuration.name; a null name gives an in-memory
    // database.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // project is the only observed table; the empty maps mean there are no shadow tables or views
    // to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "project");
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls unless the builder allowed them, since the delete, checkpoint and
    // vacuum block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `project`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so a failed delete still closes the transaction and rolls
      // it back, because it was never marked successful.
      super.endTransaction();
      // A full checkpoint moves the write-ahead log into the main file, so the VACUUM that follows
      // can reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports the converters the DAO needs, keyed by its interface, so Room can check the builder
    // supplied them.
    _typeConvertersMap.put(ProjectDao.class, ProjectDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist at version 1.
    return Arrays.asList();
  }

  @Override
  public ProjectDao projectDao() {
    // The unlocked check serves the common case; the re-check under the lock keeps two threads
    // from each building a DAO.
    if (_projectDao != null) {
      return _projectDao;
    }
    synchronized (this) {
      if (_projectDao == null) {
        _projectDao = new ProjectDaoImpl(this);
      }
      return _projectDao;
    }
  }
}
