/*
 * Supplies the SQLite open helper behind CreditDataBase. On first open it creates the CreditInfo
 * table and Room's master table. On later opens Room checks the stored identity string against the
 * one passed here. Lifecycle events go to any callbacks registered on the builder, and the
 * invalidation tracker watches CreditInfo. clearAllTables deletes every row before compacting the
 * file. creditInfoDao builds its access object lazily, once per database instance.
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

import app.db.CreditInfoDaoImpl;

/**
 * Room implementation of CreditDataBase over the CreditInfo table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CreditDataBase_Impl extends CreditDataBase {
  // volatile, so a DAO built under the lock in creditInfoDao is seen whole by readers that skip
  // the lock.
  private volatile CreditInfoDao _creditInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 has to equal the version declared on CreditDataBase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is AUTOINCREMENT, so SQLite never hands out an id again even after its row is
        // deleted. creditCount is NOT NULL, so every row carries a count.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CreditInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `creditCount` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Replacing into the fixed row keeps exactly one stored identity string.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '243759e931abfd916e536aa424e33fb3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Registered callbacks are told of the destructive migration only after the table has been
        // dropped.
        _db.execSQL("DROP TABLE IF EXISTS `CreditInfo`");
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
        // Storing the database and attaching the tracker come before user callbacks, so any of
        // them can already query CreditInfo and have changes observed.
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
    }, "243759e931abfd916e536aa424e33fb3", "243759e931abfd916e536aa424e33fb3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory opens the named file, or an in-memory database when the name is null.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // CreditInfo is the only table whose changes observers can be told about.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CreditInfo");
  }

  @Override
  public void clearAllTables() {
    // Blocks misuse from the main thread unless the builder allowed it, since the work below does
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CreditInfo`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when the delete throws; never marked successful, the delete is
      // then rolled back.
      super.endTransaction();
      // A full checkpoint moves the write-ahead log back into the main file before the vacuum
      // compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it only runs when no outer transaction
      // remains.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's required converters are listed under its interface for Room to check against the
    // builder.
    _typeConvertersMap.put(CreditInfoDao.class, CreditInfoDaoImpl.getRequiredConverters());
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
    // Version 1 has no automatic migrations to run.
    return Arrays.asList();
  }

  @Override
  public CreditInfoDao creditInfoDao() {
    // Fast path without locking once the DAO exists; the synchronized re-check below keeps a race
    // from building two.
    if (_creditInfoDao != null) {
      return _creditInfoDao;
    }
    synchronized (this) {
      if (_creditInfoDao == null) {
        _creditInfoDao = new CreditInfoDaoImpl(this);
      }
      return _creditInfoDao;
    }
  }
}
