/*
 * Implements the database declared by EngineProjectDataBase over three tables: projects, clips,
 * and clip references that pair a project id with a clip id. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the schema at version 1, then
 * hands the configuration to the supplied SQLite open helper factory. Each of the three DAO
 * getters lazily builds one implementation bound to this instance. createInvalidationTracker names
 * the same three tables so observers hear of changes, and the table definitions in
 * createAllTables, onValidateSchema and createInvalidationTracker have to be kept in step with
 * each other.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.project.db.ClipDaoImpl;
import app.project.db.ClipRefDaoImpl;
import app.project.db.EngineProjectDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EngineProjectDataBase_Impl extends EngineProjectDataBase {
  // Volatile so that a DAO built under the lock in engineProjectDao is seen fully constructed by
  // threads that read the field without locking; the same holds for the two fields below.
  public volatile EngineProjectDao _engineProjectDao;

  public volatile QEDBClipDao _qEDBClipDao;

  public volatile QEDBClipRefDao _qEDBClipRefDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string passed to this helper is the same one stored in room_master_table by
    // createAllTables, and the helper checks the stored value against it when an existing file is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column declared NOT NULL here appears with notNull true in onValidateSchema, and
        // every nullable TEXT column with false, so adding or altering a column means changing
        // both places.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QEDBProject` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `prj_url` TEXT, `export_url` TEXT, `thumbnail` TEXT, `coverURL` TEXT, `prjVersion` TEXT, `create_time` TEXT, `modify_time` TEXT, `clip_count` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `duration_limit` INTEGER NOT NULL, `streamWidth` INTEGER NOT NULL, `streamHeight` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `is_modified` INTEGER NOT NULL, `entrance` TEXT, `todoCode` INTEGER NOT NULL, `editCode` INTEGER NOT NULL, `cameraCode` INTEGER NOT NULL, `effectID` INTEGER NOT NULL, `theme_type` INTEGER NOT NULL, `video_template_info` TEXT, `title` TEXT, `video_desc` TEXT, `activityData` TEXT, `extras` TEXT, `is_copy` INTEGER NOT NULL, `export_cover_path` TEXT, `prj_name` TEXT, `is_demo` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QEDBClip` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QEDBClipRef` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `prj_id` INTEGER NOT NULL, `clip_id` INTEGER NOT NULL)");
        // room_master_table holds a single row at a fixed id, so INSERT OR REPLACE overwrites the
        // stored identity hash instead of adding a row each time the tables are created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e07065d3b71a7dfca2109f00456bb130')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays, and createAllTables
        // later overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `QEDBProject`");
        _db.execSQL("DROP TABLE IF EXISTS `QEDBClip`");
        _db.execSQL("DROP TABLE IF EXISTS `QEDBClipRef`");
        // Registered callbacks are told, in registration order, that the data was destroyed, after
        // the drops have run.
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
        // mDatabase and the invalidation tracker are set up before any user callback runs, so a
        // callback that queries or observes already has a working database.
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
        // Drops full-text sync triggers before the migration steps alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 30 matches the 30 columns of QEDBProject. The Column arguments are name,
        // SQL type, notNull, primary-key position (1 for _id, 0 elsewhere), default value and
        // origin; for example clip_count is INTEGER with notNull true because it is declared
        // INTEGER NOT NULL above.
        final HashMap<String, TableInfo.Column> _columnsQEDBProject = new HashMap<String, TableInfo.Column>(30);
        // _id has notNull false even though it is the key, matching the CREATE statement, which
        // gives it no NOT NULL.
        _columnsQEDBProject.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("prj_url", new TableInfo.Column("prj_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("export_url", new TableInfo.Column("export_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("coverURL", new TableInfo.Column("coverURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("prjVersion", new TableInfo.Column("prjVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("modify_time", new TableInfo.Column("modify_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("clip_count", new TableInfo.Column("clip_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("duration_limit", new TableInfo.Column("duration_limit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("streamWidth", new TableInfo.Column("streamWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("streamHeight", new TableInfo.Column("streamHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("is_modified", new TableInfo.Column("is_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("entrance", new TableInfo.Column("entrance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("todoCode", new TableInfo.Column("todoCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("editCode", new TableInfo.Column("editCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("cameraCode", new TableInfo.Column("cameraCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("effectID", new TableInfo.Column("effectID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("theme_type", new TableInfo.Column("theme_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("video_template_info", new TableInfo.Column("video_template_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("video_desc", new TableInfo.Column("video_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("activityData", new TableInfo.Column("activityData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("is_copy", new TableInfo.Column("is_copy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("export_cover_path", new TableInfo.Column("export_cover_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("prj_name", new TableInfo.Column("prj_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBProject.put("is_demo", new TableInfo.Column("is_demo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQEDBProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQEDBProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQEDBProject = new TableInfo("QEDBProject", _columnsQEDBProject, _foreignKeysQEDBProject, _indicesQEDBProject);
        // TableInfo.read collects the columns, foreign keys and indices the file actually has, and
        // equals compares them to the expected description, so an extra, missing or differently
        // typed column fails validation.
        final TableInfo _existingQEDBProject = TableInfo.read(_db, "QEDBProject");
        // The first mismatching table ends validation with a message giving the expected and found
        // layouts; tables after it are not checked.
        if (! _infoQEDBProject.equals(_existingQEDBProject)) {
          return new RoomOpenHelper.ValidationResult(false, "QEDBProject(com.valmenix.zoo.base.project.engine.QEDBProject).\n"
                  + " Expected:\n" + _infoQEDBProject + "\n"
                  + " Found:\n" + _existingQEDBProject);
        }
        final HashMap<String, TableInfo.Column> _columnsQEDBClip = new HashMap<String, TableInfo.Column>(2);
        _columnsQEDBClip.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBClip.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQEDBClip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQEDBClip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQEDBClip = new TableInfo("QEDBClip", _columnsQEDBClip, _foreignKeysQEDBClip, _indicesQEDBClip);
        final TableInfo _existingQEDBClip = TableInfo.read(_db, "QEDBClip");
        if (! _infoQEDBClip.equals(_existingQEDBClip)) {
          return new RoomOpenHelper.ValidationResult(false, "QEDBClip(com.valmenix.zoo.base.project.engine.QEDBClip).\n"
                  + " Expected:\n" + _infoQEDBClip + "\n"
                  + " Found:\n" + _existingQEDBClip);
        }
        final HashMap<String, TableInfo.Column> _columnsQEDBClipRef = new HashMap<String, TableInfo.Column>(3);
        _columnsQEDBClipRef.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBClipRef.put("prj_id", new TableInfo.Column("prj_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQEDBClipRef.put("clip_id", new TableInfo.Column("clip_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are declared, so SQLite does not tie prj_id and clip_id to rows in
        // QEDBProject or QEDBClip, and deleting either kind of row leaves reference rows in place.
        final HashSet<TableInfo.ForeignKey> _foreignKeysQEDBClipRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQEDBClipRef = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQEDBClipRef = new TableInfo("QEDBClipRef", _columnsQEDBClipRef, _foreignKeysQEDBClipRef, _indicesQEDBClipRef);
        final TableInfo _existingQEDBClipRef = TableInfo.read(_db, "QEDBClipRef");
        if (! _infoQEDBClipRef.equals(_existingQEDBClipRef)) {
          return new RoomOpenHelper.ValidationResult(false, "QEDBClipRef(com.valmenix.zoo.base.project.engine.QEDBClipRef).\n"
                  + " Expected:\n" + _infoQEDBClipRef + "\n"
                  + " Found:\n" + _existingQEDBClipRef);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e07065d3b71a7dfca2109f00456bb130", "b5cc2ed35b86c73bf54db1475e9709cb");
    // The file name comes from the configuration, the factory decides how the file is opened, and
    // the callback above drives creation, migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these three tables are observed; a new entity table has to be named here as well, or
    // changes to it raise no invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QEDBProject","QEDBClip","QEDBClipRef");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread unless the builder allowed them, since the deletes and
    // VACUUM below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `QEDBProject`");
      _db.execSQL("DELETE FROM `QEDBClip`");
      _db.execSQL("DELETE FROM `QEDBClipRef`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, and it rolls back if
      // setTransactionSuccessful was not reached.
      super.endTransaction();
      // The full checkpoint copies write-ahead log content into the main file before VACUUM
      // rebuilds that file to release the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EngineProjectDao engineProjectDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two racing threads from building two instances. The other two getters follow
    // the same pattern.
    if (_engineProjectDao != null) {
      return _engineProjectDao;
    } else {
      synchronized(this) {
        if(_engineProjectDao == null) {
          _engineProjectDao = new EngineProjectDaoImpl(this);
        }
        return _engineProjectDao;
      }
    }
  }

  @Override
  public QEDBClipDao qedbClipDao() {
    if (_qEDBClipDao != null) {
      return _qEDBClipDao;
    } else {
      synchronized(this) {
        if(_qEDBClipDao == null) {
          _qEDBClipDao = new ClipDaoImpl(this);
        }
        return _qEDBClipDao;
      }
    }
  }

  @Override
  public QEDBClipRefDao qedbClipRefDao() {
    if (_qEDBClipRefDao != null) {
      return _qEDBClipRefDao;
    } else {
      synchronized(this) {
        if(_qEDBClipRefDao == null) {
          _qEDBClipRefDao = new ClipRefDaoImpl(this);
        }
        return _qEDBClipRefDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations exist for this schema, so the spec map is not read.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation declares it needs, so
    // the database can check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EngineProjectDao.class, EngineProjectDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(QEDBClipDao.class, ClipDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(QEDBClipRefDao.class, ClipRefDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
