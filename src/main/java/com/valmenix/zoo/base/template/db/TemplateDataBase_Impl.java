/*
 * Room database implementation for two tables, one of template records and one of template
 * packages. createOpenHelper supplies a RoomOpenHelper whose delegate creates, drops, opens and
 * validates the schema at version 2; createInvalidationTracker watches both tables; clearAllTables
 * wipes them; and two getters hand out lazily built DAO singletons. On open, RoomOpenHelper
 * compares the stored identity hash with the one this class passes in, runs createAllTables on a
 * fresh file, and calls onOpen, which gives the database to the base class before any registered
 * callback runs. The DDL strings and the column maps in onValidateSchema describe the same schema
 * and must be edited together.
 */
package com.valmenix.zoo.base.template.db;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.TemplateInfoDao_Impl;
import app.db.TemplatePackageDaoImpl;

@SuppressWarnings("all")
public final class TemplateDataBase_Impl extends TemplateDataBase {
  /**
   * Set at most once, inside the synchronized block in templateInfoDao. Volatile lets threads that
   * read it outside the lock see the fully built instance.
   */
  public volatile TemplateInfoDao infoDaoInstance;

  /**
   * Set at most once by templatePackageDao, following the same publication rule as
   * infoDaoInstance.
   */
  public volatile TemplatePackageDao packageDaoInstance;

  /**
   * Wraps the schema logic in a RoomOpenHelper callback and passes it to the factory from the
   * configuration. Room calls this once while the database is being built, so none of the delegate
   * methods run until the helper actually opens the file.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the Delegate is the schema version written into the SQLite file. The two
    // trailing strings are the identity hash and the legacy hash that RoomOpenHelper compares
    // against room_master_table. The first must equal the literal inserted in createAllTables, or
    // every open would be treated as a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs only when the file has no schema yet. It must build every table that onValidateSchema
      // later reads, and then record the identity hash.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (templateCode, groupCode) lets one templateCode appear in several
        // groups; a second row with the same pair conflicts. INTEGER columns are NOT NULL while
        // TEXT columns other than the key are nullable, and this has to match the notNull flags
        // set in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateInfo` (`templateCode` TEXT NOT NULL, `groupCode` TEXT NOT NULL, `orderNo` INTEGER NOT NULL, `orderNoFromInfo` INTEGER NOT NULL, `icon` TEXT, `appmincode` TEXT, `appmaxcode` TEXT, `channel` TEXT, `platform` INTEGER NOT NULL, `publishType` TEXT, `publishTime` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `newcount` INTEGER NOT NULL, `banner` TEXT, `size` INTEGER NOT NULL, `state` INTEGER NOT NULL, `countryCode` TEXT, `lang` TEXT, `title` TEXT, `intro` TEXT, `model` TEXT, `productId` INTEGER NOT NULL, `event` TEXT, `templateType` INTEGER NOT NULL, `templateCountryId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isShow` INTEGER NOT NULL, `tcid` TEXT, `subTcid` TEXT, `sceneCode` INTEGER NOT NULL, `orderNoFromTemplate` INTEGER NOT NULL, `iconFromTemplate` TEXT, `showImg` TEXT, `previewurl` TEXT, `previewtype` INTEGER NOT NULL, `filesize` INTEGER NOT NULL, `filename` TEXT, `fileformat` TEXT, `duration` TEXT, `author` TEXT, `extraInfo` TEXT, `likecount` INTEGER NOT NULL, `points` INTEGER NOT NULL, `virUrl` TEXT, `virFlag` INTEGER NOT NULL, `downUrl` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `audioFlag` INTEGER NOT NULL, `templateExtend` TEXT, `templateImgLength` INTEGER NOT NULL, `templateTextLength` INTEGER NOT NULL, `auid` INTEGER NOT NULL, `newFlag` INTEGER NOT NULL, `recommendFlag` INTEGER NOT NULL, `hotFlag` INTEGER NOT NULL, `stateFromTemplate` INTEGER NOT NULL, `appmincodeFromTemplate` TEXT, `appmaxcodeFromTemplate` TEXT, `downcount` INTEGER NOT NULL, `publishTimeFromTemplate` INTEGER NOT NULL, `expireTimeFromTemplate` INTEGER NOT NULL, `titleFromTemplate` TEXT, `introFromTemplate` TEXT, `eventFromTemplateInfo` TEXT, `modelFromTemplate` TEXT, `extendFromTemplateInfoCountry` TEXT, `templateRule` TEXT, `wordInfo` TEXT, `imageInfo` TEXT, `price` INTEGER NOT NULL, `tagId` TEXT, `singleTemplateOrderNo` TEXT, `extend` TEXT, `showEditFlag` INTEGER NOT NULL, `flagForGroup` INTEGER NOT NULL, `creatorId` TEXT, `creatorName` TEXT, `creatorAvatarUrl` TEXT, `creatorGender` TEXT, `creatorCountry` TEXT, `creatorBirthday` TEXT, `creatorExtendInfo` TEXT, `creatorAddress` TEXT, `creatorLanguage` TEXT, `creatorPhone` TEXT, `templateProduceSourceType` INTEGER NOT NULL, `template_report` TEXT, `localPath` TEXT, `fromType` INTEGER NOT NULL, `generationType` INTEGER NOT NULL, `lyrFileUrl` TEXT, `lyrTimelineFileUrl` TEXT, `prompt` TEXT, `tags` TEXT, `rateScore` INTEGER NOT NULL, PRIMARY KEY(`templateCode`, `groupCode`))");
        // groupCode alone is the key here, so each package appears once. The column is spelled
        // expiretime in this table, unlike expireTime in TemplateInfo, and the validation map
        // copies that spelling exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TemplatePackage` (`groupCode` TEXT NOT NULL, `appmaxcode` TEXT, `appmincode` TEXT, `banner` TEXT, `channel` TEXT, `extend` TEXT, `icon` TEXT, `intro` TEXT, `lang` TEXT, `model` TEXT, `newcount` INTEGER NOT NULL, `orderNo` INTEGER NOT NULL, `platform` INTEGER NOT NULL, `publishTime` INTEGER NOT NULL, `publishType` TEXT, `size` INTEGER NOT NULL, `state` INTEGER NOT NULL, `tagIds` TEXT, `title` TEXT, `expiretime` INTEGER NOT NULL, `event` TEXT, `showEditFlag` INTEGER NOT NULL, `flagForGroup` INTEGER NOT NULL, `classCode` TEXT, `countryCode` TEXT, PRIMARY KEY(`groupCode`))");
        // Room keeps its bookkeeping table beside the entity tables. It holds a single row under a
        // fixed id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 overwrites the previous hash instead of adding a
        // row, so the table always holds one hash to compare on the next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffbc58f96f84236f9ed30c8723a3e762')");
      }

      // Room calls this during destructive fallback. Both entity tables are dropped before
      // listeners are told, so callbacks see an empty schema and the open helper then recreates
      // the tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `TemplateInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `TemplatePackage`");
        // mCallbacks is null when no callback was registered on the builder, so the loop is
        // skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file. It only forwards to registered callbacks,
      // so the tables already exist when they receive the database.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every successful open, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The base class must hold the database before the tracker is set up and before callbacks
        // run. Otherwise DAO queries issued from a callback would have no database to use.
        mDatabase = _db;
        // Installs the tracking state on this connection so observers of TemplateInfo and
        // TemplatePackage get notified when those tables are written.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any Migration objects. It removes the sync triggers the library adds for FTS
      // tables so migrations can alter tables freely; this schema declares no FTS tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migrations, because onValidateSchema follows and checks the
      // result.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the schema this class expects with what SQLite actually reports, one table at a
      // time. It returns at the first mismatch, so a TemplateInfo problem hides any
      // TemplatePackage problem until the first is resolved. A false result makes the open fail
      // with the message built here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of 97 equals the number of columns put below. Adding a column here
        // without adding it to the CREATE statement makes a freshly created database fail
        // validation.
        final HashMap<String, TableInfo.Column> _columnsTemplateInfo = new HashMap<String, TableInfo.Column>(97);
        // Arguments are name, declared type, notNull, position in the primary key (0 means not
        // part of it), default value and origin. templateCode is position 1 and groupCode position
        // 2, matching the PRIMARY KEY order in the DDL.
        _columnsTemplateInfo.put("templateCode", new TableInfo.Column("templateCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("groupCode", new TableInfo.Column("groupCode", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER columns pass notNull true to match INTEGER NOT NULL in the CREATE statement. A
        // column declared differently on disk would make equals fail.
        _columnsTemplateInfo.put("orderNo", new TableInfo.Column("orderNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("orderNoFromInfo", new TableInfo.Column("orderNoFromInfo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TEXT columns outside the key pass notNull false, in line with the nullable TEXT columns
        // of the DDL.
        _columnsTemplateInfo.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("appmincode", new TableInfo.Column("appmincode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("appmaxcode", new TableInfo.Column("appmaxcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("platform", new TableInfo.Column("platform", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("publishType", new TableInfo.Column("publishType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("publishTime", new TableInfo.Column("publishTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("newcount", new TableInfo.Column("newcount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("banner", new TableInfo.Column("banner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("intro", new TableInfo.Column("intro", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateType", new TableInfo.Column("templateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateCountryId", new TableInfo.Column("templateCountryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("isShow", new TableInfo.Column("isShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("tcid", new TableInfo.Column("tcid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("subTcid", new TableInfo.Column("subTcid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("sceneCode", new TableInfo.Column("sceneCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("orderNoFromTemplate", new TableInfo.Column("orderNoFromTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("iconFromTemplate", new TableInfo.Column("iconFromTemplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("showImg", new TableInfo.Column("showImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("previewurl", new TableInfo.Column("previewurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("previewtype", new TableInfo.Column("previewtype", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("filesize", new TableInfo.Column("filesize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("fileformat", new TableInfo.Column("fileformat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("extraInfo", new TableInfo.Column("extraInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("likecount", new TableInfo.Column("likecount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("virUrl", new TableInfo.Column("virUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("virFlag", new TableInfo.Column("virFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("downUrl", new TableInfo.Column("downUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("audioFlag", new TableInfo.Column("audioFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateExtend", new TableInfo.Column("templateExtend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateImgLength", new TableInfo.Column("templateImgLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateTextLength", new TableInfo.Column("templateTextLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("auid", new TableInfo.Column("auid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("newFlag", new TableInfo.Column("newFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("recommendFlag", new TableInfo.Column("recommendFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("hotFlag", new TableInfo.Column("hotFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("stateFromTemplate", new TableInfo.Column("stateFromTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("appmincodeFromTemplate", new TableInfo.Column("appmincodeFromTemplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("appmaxcodeFromTemplate", new TableInfo.Column("appmaxcodeFromTemplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("downcount", new TableInfo.Column("downcount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("publishTimeFromTemplate", new TableInfo.Column("publishTimeFromTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("expireTimeFromTemplate", new TableInfo.Column("expireTimeFromTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("titleFromTemplate", new TableInfo.Column("titleFromTemplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("introFromTemplate", new TableInfo.Column("introFromTemplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("eventFromTemplateInfo", new TableInfo.Column("eventFromTemplateInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("modelFromTemplate", new TableInfo.Column("modelFromTemplate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("extendFromTemplateInfoCountry", new TableInfo.Column("extendFromTemplateInfoCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateRule", new TableInfo.Column("templateRule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("wordInfo", new TableInfo.Column("wordInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("imageInfo", new TableInfo.Column("imageInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("tagId", new TableInfo.Column("tagId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("singleTemplateOrderNo", new TableInfo.Column("singleTemplateOrderNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("showEditFlag", new TableInfo.Column("showEditFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("flagForGroup", new TableInfo.Column("flagForGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorName", new TableInfo.Column("creatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorAvatarUrl", new TableInfo.Column("creatorAvatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorGender", new TableInfo.Column("creatorGender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorCountry", new TableInfo.Column("creatorCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorBirthday", new TableInfo.Column("creatorBirthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorExtendInfo", new TableInfo.Column("creatorExtendInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorAddress", new TableInfo.Column("creatorAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorLanguage", new TableInfo.Column("creatorLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("creatorPhone", new TableInfo.Column("creatorPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("templateProduceSourceType", new TableInfo.Column("templateProduceSourceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("template_report", new TableInfo.Column("template_report", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("fromType", new TableInfo.Column("fromType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("generationType", new TableInfo.Column("generationType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("lyrFileUrl", new TableInfo.Column("lyrFileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("lyrTimelineFileUrl", new TableInfo.Column("lyrTimelineFileUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("prompt", new TableInfo.Column("prompt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateInfo.put("rateScore", new TableInfo.Column("rateScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the DDL declares no foreign keys and no indices. An index
        // present on disk but missing here would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateInfo = new TableInfo("TemplateInfo", _columnsTemplateInfo, _foreignKeysTemplateInfo, _indicesTemplateInfo);
        // Reads the live column, foreign key and index metadata for the table from SQLite. This is
        // what the expected TableInfo is compared against.
        final TableInfo _existingTemplateInfo = TableInfo.read(_db, "TemplateInfo");
        // TableInfo.equals compares name, columns, foreign keys and indices. A single differing
        // notNull flag or type is enough to reject the file.
        if (!_infoTemplateInfo.equals(_existingTemplateInfo)) {
          // The message prints both descriptions so the differing column can be spotted by
          // comparing Expected with Found.
          return new RoomOpenHelper.ValidationResult(false, "TemplateInfo(com.valmenix.zoo.base.template.db.QETemplateInfo).\n"
                  + " Expected:\n" + _infoTemplateInfo + "\n"
                  + " Found:\n" + _existingTemplateInfo);
        }
        // Capacity 25 matches the column count of TemplatePackage; groupCode is its only key
        // column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsTemplatePackage = new HashMap<String, TableInfo.Column>(25);
        _columnsTemplatePackage.put("groupCode", new TableInfo.Column("groupCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("appmaxcode", new TableInfo.Column("appmaxcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("appmincode", new TableInfo.Column("appmincode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("banner", new TableInfo.Column("banner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("intro", new TableInfo.Column("intro", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("newcount", new TableInfo.Column("newcount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("orderNo", new TableInfo.Column("orderNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("platform", new TableInfo.Column("platform", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("publishTime", new TableInfo.Column("publishTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("publishType", new TableInfo.Column("publishType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("tagIds", new TableInfo.Column("tagIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Lower-case expiretime must match the CREATE statement exactly, since the expected map is
        // keyed by this string.
        _columnsTemplatePackage.put("expiretime", new TableInfo.Column("expiretime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("showEditFlag", new TableInfo.Column("showEditFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("flagForGroup", new TableInfo.Column("flagForGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("classCode", new TableInfo.Column("classCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplatePackage.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // As for TemplateInfo, there are no foreign keys or indices to compare.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplatePackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplatePackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplatePackage = new TableInfo("TemplatePackage", _columnsTemplatePackage, _foreignKeysTemplatePackage, _indicesTemplatePackage);
        final TableInfo _existingTemplatePackage = TableInfo.read(_db, "TemplatePackage");
        // Reached only when TemplateInfo already matched.
        if (!_infoTemplatePackage.equals(_existingTemplatePackage)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplatePackage(com.valmenix.zoo.base.template.db.QETemplatePackage).\n"
                  + " Expected:\n" + _infoTemplatePackage + "\n"
                  + " Found:\n" + _existingTemplatePackage);
        }
        // Both tables matched, so the open proceeds and onOpen runs.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ffbc58f96f84236f9ed30c8723a3e762", "3ac46621c894bb5d79ba4554ed64c83e");
    // configuration.name becomes the file name. A null name, which Room uses for an in-memory
    // database, gives a database that is not stored in a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration decides which SQLite binding backs the helper. This class
    // only supplies the name and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Tracks writes to the two entity tables so observable queries can be rerun.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no FTS shadow tables to redirect and no views depending on
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match those in the CREATE statements, otherwise changes to that table
    // would not be reported.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TemplateInfo","TemplatePackage");
  }

  /**
   * Removes every row from both tables but keeps the schema and the stored identity hash.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    // getWritableDatabase opens the file on first use, so calling this can itself trigger creation
    // or migration.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction. If the second throws, setTransactionSuccessful is
      // never reached and endTransaction rolls back the first, leaving both tables untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TemplateInfo`");
      _db.execSQL("DELETE FROM `TemplatePackage`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block always runs, so the transaction is closed, and the checkpoint attempted,
      // even when a delete throws. The exception then propagates.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // endTransaction only closed the nested one, so the shrink is skipped and the rows are still
      // deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns no automatic migrations. A version change needs a Migration added on the builder, or
   * destructive fallback, which ends in dropAllTables.
   */
  @Override
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();  }

  /**
   * Empty because there are no automatic migrations that would need spec classes.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs. Room checks these
   * against the converters supplied on the builder when the database is built.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The list comes from TemplateInfoDao_Impl.getRequiredConverters. A converter named there but
    // not registered makes the database build fail.
    _typeConvertersMap.put(TemplateInfoDao.class, TemplateInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TemplatePackageDao.class, TemplatePackageDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  /**
   * Returns one shared DAO per database instance, built on first call.
   */
  @Override
  public TemplateInfoDao templateInfoDao() {
    // Fast path with no lock once the instance exists. volatile guarantees the object read here is
    // fully constructed.
    if (infoDaoInstance != null) {
      return infoDaoInstance;
    } else {
      // Locks on the database itself, which templatePackageDao also uses, so the two getters never
      // build at the same time.
      synchronized(this) {
        // Checked again inside the lock because another thread may have built the DAO between the
        // first check and acquiring the lock. Without this, two instances could be created and one
        // returned to callers but lost from the field.
        if(infoDaoInstance == null) {
          infoDaoInstance = new TemplateInfoDao_Impl(this);
        }
        return infoDaoInstance;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as templateInfoDao, for the package DAO.
   */
  @Override
  public TemplatePackageDao templatePackageDao() {
    if (packageDaoInstance != null) {
      return packageDaoInstance;
    } else {
      synchronized(this) {
        // Only the first caller to reach here under the lock constructs the DAO. Later callers
        // return the stored instance.
        if(packageDaoInstance == null) {
          packageDaoInstance = new TemplatePackageDaoImpl(this);
        }
        return packageDaoInstance;
      }
    }
  }
}
