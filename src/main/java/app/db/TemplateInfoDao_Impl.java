/*
 * Implements TemplateInfoDao with hand-bound SQL on a Room database whose rows describe templates.
 * The constructor builds five reusable statement holders: an insert adapter and an update adapter
 * that both bind entity fields through bindTemplateInfo, and three shared delete statements that
 * runDelete or the no-argument deleteAllTemplate acquire, execute and release. Lookups take a
 * pooled RoomSQLiteQuery, bind their string arguments through bindArg and pass it to query, which
 * walks the cursor and turns each row into a QETemplateInfo through __entityCursorConverter. Every
 * public method blocks on the calling thread. The column lists in both SQL strings and the
 * positions in bindTemplateInfo must change together whenever the entity gains or loses a field.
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

import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.TemplateInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the TemplateInfo table. Writes run in their own transaction; reads map every
 * column by name onto a new QETemplateInfo.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplateInfoDao_Impl implements TemplateInfoDao {
  // The database every statement is compiled against; it also owns the transactions that each
  // write method opens and closes.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertTemplate and insertTemplateList, so single
  // and bulk inserts follow the same INSERT OR REPLACE rule.
  private final EntityInsertionAdapter<QETemplateInfo> __insertionAdapterOfQETemplateInfo;

  // Runs the UPDATE that matches on templateCode and groupCode; the update method is its only user
  // here.
  private final EntityDeletionOrUpdateAdapter<QETemplateInfo> __updateAdapterOfQETemplateInfo;

  // Holds the single-key delete by templateCode; acquire hands out a cached statement and release
  // gives it back, so every use pairs the two, with release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTemplate;

  // Holds the delete by groupCode used by the one-argument deleteAllTemplate overload.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemplateOfGroup;

  // Holds the unconditional delete of every row, used by the no-argument deleteAllTemplate.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTemplate;

  // Takes only the database; the SQL of each holder comes from its createQuery, which Room calls
  // when it compiles that statement.
  public TemplateInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room calls bind once for each entity it inserts, on a statement compiled from createQuery.
    this.__insertionAdapterOfQETemplateInfo = new EntityInsertionAdapter<QETemplateInfo>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing one on a primary or unique key
        // replaces it instead of failing, so inserting the same key twice leaves one row holding
        // the second call's values. There are 97 placeholders, one per listed column:
        // `templateCode` is position 1 and `rateScore` is position 97.
        return "INSERT OR REPLACE INTO `TemplateInfo` (`templateCode`,`groupCode`,`orderNo`,`orderNoFromInfo`,`icon`,`appmincode`,`appmaxcode`,`channel`,`platform`,`publishType`,`publishTime`,`expireTime`,`newcount`,`banner`,`size`,`state`,`countryCode`,`lang`,`title`,`intro`,`model`,`productId`,`event`,`templateType`,`templateCountryId`,`version`,`type`,`isShow`,`tcid`,`subTcid`,`sceneCode`,`orderNoFromTemplate`,`iconFromTemplate`,`showImg`,`previewurl`,`previewtype`,`filesize`,`filename`,`fileformat`,`duration`,`author`,`extraInfo`,`likecount`,`points`,`virUrl`,`virFlag`,`downUrl`,`width`,`height`,`audioFlag`,`templateExtend`,`templateImgLength`,`templateTextLength`,`auid`,`newFlag`,`recommendFlag`,`hotFlag`,`stateFromTemplate`,`appmincodeFromTemplate`,`appmaxcodeFromTemplate`,`downcount`,`publishTimeFromTemplate`,`expireTimeFromTemplate`,`titleFromTemplate`,`introFromTemplate`,`eventFromTemplateInfo`,`modelFromTemplate`,`extendFromTemplateInfoCountry`,`templateRule`,`wordInfo`,`imageInfo`,`price`,`tagId`,`singleTemplateOrderNo`,`extend`,`showEditFlag`,`flagForGroup`,`creatorId`,`creatorName`,`creatorAvatarUrl`,`creatorGender`,`creatorCountry`,`creatorBirthday`,`creatorExtendInfo`,`creatorAddress`,`creatorLanguage`,`creatorPhone`,`templateProduceSourceType`,`template_report`,`localPath`,`fromType`,`generationType`,`lyrFileUrl`,`lyrTimelineFileUrl`,`prompt`,`tags`,`rateScore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QETemplateInfo value) {
        // Fills positions 1 through 97, which is every placeholder the insert has, so nothing more
        // is bound here.
        bindTemplateInfo(stmt, value);
      }
    };
    // Only the update is built from this adapter; its handle method binds, executes and releases
    // in one call.
    this.__updateAdapterOfQETemplateInfo = new EntityDeletionOrUpdateAdapter<QETemplateInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its own changes,
        // surfacing as an exception. An entity whose templateCode and groupCode match no row
        // changes nothing and inserts nothing.
        return "UPDATE OR ABORT `TemplateInfo` SET `templateCode` = ?,`groupCode` = ?,`orderNo` = ?,`orderNoFromInfo` = ?,`icon` = ?,`appmincode` = ?,`appmaxcode` = ?,`channel` = ?,`platform` = ?,`publishType` = ?,`publishTime` = ?,`expireTime` = ?,`newcount` = ?,`banner` = ?,`size` = ?,`state` = ?,`countryCode` = ?,`lang` = ?,`title` = ?,`intro` = ?,`model` = ?,`productId` = ?,`event` = ?,`templateType` = ?,`templateCountryId` = ?,`version` = ?,`type` = ?,`isShow` = ?,`tcid` = ?,`subTcid` = ?,`sceneCode` = ?,`orderNoFromTemplate` = ?,`iconFromTemplate` = ?,`showImg` = ?,`previewurl` = ?,`previewtype` = ?,`filesize` = ?,`filename` = ?,`fileformat` = ?,`duration` = ?,`author` = ?,`extraInfo` = ?,`likecount` = ?,`points` = ?,`virUrl` = ?,`virFlag` = ?,`downUrl` = ?,`width` = ?,`height` = ?,`audioFlag` = ?,`templateExtend` = ?,`templateImgLength` = ?,`templateTextLength` = ?,`auid` = ?,`newFlag` = ?,`recommendFlag` = ?,`hotFlag` = ?,`stateFromTemplate` = ?,`appmincodeFromTemplate` = ?,`appmaxcodeFromTemplate` = ?,`downcount` = ?,`publishTimeFromTemplate` = ?,`expireTimeFromTemplate` = ?,`titleFromTemplate` = ?,`introFromTemplate` = ?,`eventFromTemplateInfo` = ?,`modelFromTemplate` = ?,`extendFromTemplateInfoCountry` = ?,`templateRule` = ?,`wordInfo` = ?,`imageInfo` = ?,`price` = ?,`tagId` = ?,`singleTemplateOrderNo` = ?,`extend` = ?,`showEditFlag` = ?,`flagForGroup` = ?,`creatorId` = ?,`creatorName` = ?,`creatorAvatarUrl` = ?,`creatorGender` = ?,`creatorCountry` = ?,`creatorBirthday` = ?,`creatorExtendInfo` = ?,`creatorAddress` = ?,`creatorLanguage` = ?,`creatorPhone` = ?,`templateProduceSourceType` = ?,`template_report` = ?,`localPath` = ?,`fromType` = ?,`generationType` = ?,`lyrFileUrl` = ?,`lyrTimelineFileUrl` = ?,`prompt` = ?,`tags` = ?,`rateScore` = ? WHERE `templateCode` = ? AND `groupCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QETemplateInfo value) {
        // Fills the SET placeholders 1 to 97 first, because in the SQL text the WHERE placeholders
        // come after all of them.
        bindTemplateInfo(stmt, value);
        // Position 98 is the first WHERE argument. Because SET templateCode and WHERE templateCode
        // receive the same value from the same entity, update rewrites an existing row in place
        // and can never move it to a different key.
        stmt.bindString(98, value.templateCode);
        // groupCode at position 99 completes the two-column match; for example templateCode "a"
        // with groupCode "g1" touches only that pair's row, not "a" in group "g2".
        stmt.bindString(99, value.groupCode);
      }
    };
    this.__preparedStmtOfDeleteTemplate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding and the transaction are supplied by runDelete; every row with the given
        // templateCode goes, whichever group it belongs to.
        return "DELETE FROM TemplateInfo WHERE templateCode = ?";
      }
    };
    this.__preparedStmtOfDeleteAllTemplateOfGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every template of one group; the row count from executeUpdateDelete is not
        // passed back to the caller.
        return "DELETE FROM TemplateInfo WHERE groupCode = ?";
      }
    };
    this.__preparedStmtOfDeleteAllTemplate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no placeholders, so deleteAllTemplate() acquires and runs it without binding
        // anything.
        return "DELETE FROM TemplateInfo";
      }
    };
  }

  /** The entity's 97 columns, in the order of the insert and of the update's SET. */
  private static void bindTemplateInfo(SupportSQLiteStatement stmt, QETemplateInfo value) {
    // Nullable text fields bind SQL NULL explicitly when the field is null, so the column stores
    // NULL rather than any string.
    if (value.templateCode == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.templateCode);
    }
    if (value.groupCode == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.groupCode);
    }
    // Primitive number fields have no null case and all go through bindLong; an int such as
    // orderNo 7 is widened to the long 7 and stored as an INTEGER.
    stmt.bindLong(3, value.orderNo);
    stmt.bindLong(4, value.orderNoFromInfo);
    if (value.icon == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.icon);
    }
    if (value.appmincode == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.appmincode);
    }
    if (value.appmaxcode == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.appmaxcode);
    }
    if (value.channel == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.channel);
    }
    stmt.bindLong(9, value.platform);
    if (value.publishType == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.publishType);
    }
    // publishTime and expireTime are read back with getLong in __entityCursorConverter, so a value
    // such as 5000000000, beyond the int range, survives the round trip.
    stmt.bindLong(11, value.publishTime);
    stmt.bindLong(12, value.expireTime);
    stmt.bindLong(13, value.newcount);
    if (value.banner == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.banner);
    }
    stmt.bindLong(15, value.size);
    stmt.bindLong(16, value.state);
    if (value.countryCode == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, value.countryCode);
    }
    if (value.lang == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.lang);
    }
    if (value.title == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.title);
    }
    if (value.intro == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, value.intro);
    }
    if (value.model == null) {
      stmt.bindNull(21);
    } else {
      stmt.bindString(21, value.model);
    }
    stmt.bindLong(22, value.productId);
    if (value.event == null) {
      stmt.bindNull(23);
    } else {
      stmt.bindString(23, value.event);
    }
    stmt.bindLong(24, value.templateType);
    stmt.bindLong(25, value.templateCountryId);
    stmt.bindLong(26, value.version);
    stmt.bindLong(27, value.type);
    stmt.bindLong(28, value.isShow);
    if (value.tcid == null) {
      stmt.bindNull(29);
    } else {
      stmt.bindString(29, value.tcid);
    }
    if (value.subTcid == null) {
      stmt.bindNull(30);
    } else {
      stmt.bindString(30, value.subTcid);
    }
    stmt.bindLong(31, value.sceneCode);
    stmt.bindLong(32, value.orderNoFromTemplate);
    if (value.iconFromTemplate == null) {
      stmt.bindNull(33);
    } else {
      stmt.bindString(33, value.iconFromTemplate);
    }
    if (value.showImg == null) {
      stmt.bindNull(34);
    } else {
      stmt.bindString(34, value.showImg);
    }
    if (value.previewurl == null) {
      stmt.bindNull(35);
    } else {
      stmt.bindString(35, value.previewurl);
    }
    stmt.bindLong(36, value.previewtype);
    // filesize is another column read back with getLong rather than getInt.
    stmt.bindLong(37, value.filesize);
    if (value.filename == null) {
      stmt.bindNull(38);
    } else {
      stmt.bindString(38, value.filename);
    }
    if (value.fileformat == null) {
      stmt.bindNull(39);
    } else {
      stmt.bindString(39, value.fileformat);
    }
    if (value.duration == null) {
      stmt.bindNull(40);
    } else {
      stmt.bindString(40, value.duration);
    }
    if (value.author == null) {
      stmt.bindNull(41);
    } else {
      stmt.bindString(41, value.author);
    }
    if (value.extraInfo == null) {
      stmt.bindNull(42);
    } else {
      stmt.bindString(42, value.extraInfo);
    }
    stmt.bindLong(43, value.likecount);
    stmt.bindLong(44, value.points);
    if (value.virUrl == null) {
      stmt.bindNull(45);
    } else {
      stmt.bindString(45, value.virUrl);
    }
    stmt.bindLong(46, value.virFlag);
    if (value.downUrl == null) {
      stmt.bindNull(47);
    } else {
      stmt.bindString(47, value.downUrl);
    }
    stmt.bindLong(48, value.width);
    stmt.bindLong(49, value.height);
    stmt.bindLong(50, value.audioFlag);
    if (value.templateExtend == null) {
      stmt.bindNull(51);
    } else {
      stmt.bindString(51, value.templateExtend);
    }
    stmt.bindLong(52, value.templateImgLength);
    stmt.bindLong(53, value.templateTextLength);
    // auid is also read back with getLong; the integer fields around it are read with getInt.
    stmt.bindLong(54, value.auid);
    stmt.bindLong(55, value.newFlag);
    stmt.bindLong(56, value.recommendFlag);
    stmt.bindLong(57, value.hotFlag);
    stmt.bindLong(58, value.stateFromTemplate);
    if (value.appmincodeFromTemplate == null) {
      stmt.bindNull(59);
    } else {
      stmt.bindString(59, value.appmincodeFromTemplate);
    }
    if (value.appmaxcodeFromTemplate == null) {
      stmt.bindNull(60);
    } else {
      stmt.bindString(60, value.appmaxcodeFromTemplate);
    }
    stmt.bindLong(61, value.downcount);
    stmt.bindLong(62, value.publishTimeFromTemplate);
    stmt.bindLong(63, value.expireTimeFromTemplate);
    if (value.titleFromTemplate == null) {
      stmt.bindNull(64);
    } else {
      stmt.bindString(64, value.titleFromTemplate);
    }
    if (value.introFromTemplate == null) {
      stmt.bindNull(65);
    } else {
      stmt.bindString(65, value.introFromTemplate);
    }
    if (value.eventFromTemplateInfo == null) {
      stmt.bindNull(66);
    } else {
      stmt.bindString(66, value.eventFromTemplateInfo);
    }
    if (value.modelFromTemplate == null) {
      stmt.bindNull(67);
    } else {
      stmt.bindString(67, value.modelFromTemplate);
    }
    if (value.extendFromTemplateInfoCountry == null) {
      stmt.bindNull(68);
    } else {
      stmt.bindString(68, value.extendFromTemplateInfoCountry);
    }
    if (value.templateRule == null) {
      stmt.bindNull(69);
    } else {
      stmt.bindString(69, value.templateRule);
    }
    if (value.wordInfo == null) {
      stmt.bindNull(70);
    } else {
      stmt.bindString(70, value.wordInfo);
    }
    if (value.imageInfo == null) {
      stmt.bindNull(71);
    } else {
      stmt.bindString(71, value.imageInfo);
    }
    stmt.bindLong(72, value.price);
    if (value.tagId == null) {
      stmt.bindNull(73);
    } else {
      stmt.bindString(73, value.tagId);
    }
    if (value.singleTemplateOrderNo == null) {
      stmt.bindNull(74);
    } else {
      stmt.bindString(74, value.singleTemplateOrderNo);
    }
    if (value.extend == null) {
      stmt.bindNull(75);
    } else {
      stmt.bindString(75, value.extend);
    }
    stmt.bindLong(76, value.showEditFlag);
    stmt.bindLong(77, value.flagForGroup);
    if (value.creatorId == null) {
      stmt.bindNull(78);
    } else {
      stmt.bindString(78, value.creatorId);
    }
    if (value.creatorName == null) {
      stmt.bindNull(79);
    } else {
      stmt.bindString(79, value.creatorName);
    }
    if (value.creatorAvatarUrl == null) {
      stmt.bindNull(80);
    } else {
      stmt.bindString(80, value.creatorAvatarUrl);
    }
    if (value.creatorGender == null) {
      stmt.bindNull(81);
    } else {
      stmt.bindString(81, value.creatorGender);
    }
    if (value.creatorCountry == null) {
      stmt.bindNull(82);
    } else {
      stmt.bindString(82, value.creatorCountry);
    }
    if (value.creatorBirthday == null) {
      stmt.bindNull(83);
    } else {
      stmt.bindString(83, value.creatorBirthday);
    }
    if (value.creatorExtendInfo == null) {
      stmt.bindNull(84);
    } else {
      stmt.bindString(84, value.creatorExtendInfo);
    }
    if (value.creatorAddress == null) {
      stmt.bindNull(85);
    } else {
      stmt.bindString(85, value.creatorAddress);
    }
    if (value.creatorLanguage == null) {
      stmt.bindNull(86);
    } else {
      stmt.bindString(86, value.creatorLanguage);
    }
    if (value.creatorPhone == null) {
      stmt.bindNull(87);
    } else {
      stmt.bindString(87, value.creatorPhone);
    }
    stmt.bindLong(88, value.templateProduceSourceType);
    if (value.template_report == null) {
      stmt.bindNull(89);
    } else {
      stmt.bindString(89, value.template_report);
    }
    if (value.localPath == null) {
      stmt.bindNull(90);
    } else {
      stmt.bindString(90, value.localPath);
    }
    stmt.bindLong(91, value.fromType);
    stmt.bindLong(92, value.generationType);
    if (value.lyrFileUrl == null) {
      stmt.bindNull(93);
    } else {
      stmt.bindString(93, value.lyrFileUrl);
    }
    if (value.lyrTimelineFileUrl == null) {
      stmt.bindNull(94);
    } else {
      stmt.bindString(94, value.lyrTimelineFileUrl);
    }
    if (value.prompt == null) {
      stmt.bindNull(95);
    } else {
      stmt.bindString(95, value.prompt);
    }
    if (value.tags == null) {
      stmt.bindNull(96);
    } else {
      stmt.bindString(96, value.tags);
    }
    // rateScore is the last of the 97 positions; for the update, its adapter binds the two WHERE
    // arguments at 98 and 99 after this method returns.
    stmt.bindLong(97, value.rateScore);
  }

  // Inserts or replaces one row; see the OR REPLACE rule on the insert SQL above.
  @Override
  public void insertTemplate(final QETemplateInfo qeTemplateInfo) {
    // Room throws here when the thread carries the context of a suspending Room transaction that
    // it does not itself hold, instead of running this blocking call.
    __db.assertNotSuspendingTransaction();
    // If the caller already has a transaction open on this thread, this one nests inside it and
    // the insert is kept only when the outer transaction also succeeds.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQETemplateInfo.insert(qeTemplateInfo);
      // Reached only when insert did not throw; endTransaction then commits. If insert throws,
      // this is skipped and endTransaction rolls the insert back before the exception leaves the
      // method.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final QETemplateInfo qeTemplateInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds, runs and releases the shared update statement; the count of changed rows is
      // not returned, so a call that matched no row looks the same to the caller as one that
      // updated a row.
      __updateAdapterOfQETemplateInfo.handle(qeTemplateInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTemplateList(final List<QETemplateInfo> qeTemplateInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction: each element is inserted in turn, and if any
      // one throws, rows already inserted by this call are rolled back too. An empty list commits
      // an empty transaction and changes nothing.
      __insertionAdapterOfQETemplateInfo.insert(qeTemplateInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTemplate(final String ttid) {
    // ttid is compared with templateCode, so matching rows in every group are deleted.
    runDelete(__preparedStmtOfDeleteTemplate, ttid);
  }

  @Override
  public void deleteAllTemplate(final String groudCode) {
    // Shares its name with the no-argument method but deletes only the rows whose groupCode equals
    // groudCode.
    runDelete(__preparedStmtOfDeleteAllTemplateOfGroup, groudCode);
  }

  @Override
  public void deleteAllTemplate() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in the finally after endTransaction, so
    // the shared statement goes back to its holder whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTemplate.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause every row is deleted; the count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTemplate.release(_stmt);
    }
  }

  // Common body of the two keyed deletes: binds the one argument at position 1, runs the delete in
  // a transaction, then releases the statement. For example arg "g1" with the group statement
  // deletes every row whose groupCode is "g1"; a null arg binds NULL, and because groupCode = NULL
  // is never true in SQL, nothing is deleted.
  private void runDelete(SharedSQLiteStatement statement, String arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (arg == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, arg);
    }
    // The delete runs in its own transaction, or nests in the caller's; if executeUpdateDelete
    // throws, setTransactionSuccessful is skipped and the delete is rolled back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement to its holder for later calls; placing it in this finally, after
      // endTransaction, means a failed delete also gives it back.
      statement.release(_stmt);
    }
  }

  @Override
  public QETemplateInfo getTemplate(final String ttid) {
    // acquire takes a query object from Room's shared pool, sized here for one argument; query
    // releases it after reading, so it must not be touched once query returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TemplateInfo WHERE templateCode = ?", 1);
    // A null ttid binds NULL, and templateCode = NULL matches no row, so the method then returns
    // null.
    bindArg(_statement, 1, ttid);
    final List<QETemplateInfo> _list = query(_statement);
    // Rows with the same templateCode in different groups all match; the query has no ORDER BY, so
    // which of them comes first is left to SQLite. Returns null when nothing matches.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public QETemplateInfo getTemplate(final String ttid, final String groupId) {
    // Narrows the lookup to one group, using the same pair of columns that update matches on.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TemplateInfo WHERE templateCode = ? AND groupCode = ?", 2);
    bindArg(_statement, 1, ttid);
    bindArg(_statement, 2, groupId);
    final List<QETemplateInfo> _list = query(_statement);
    // Null both when no row has this pair and when either argument is null.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<QETemplateInfo> getTemplateInfoList(final String groupCode) {
    // Both arguments of every lookup bind at 1-based positions, the first ? being index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TemplateInfo WHERE groupCode = ?", 1);
    bindArg(_statement, 1, groupCode);
    // Returns an empty list, never null, when the group has no rows or groupCode is null, since
    // query always builds a new list or throws.
    return query(_statement);
  }

  // Turns a null argument into SQL NULL instead of passing it to bindString.
  private static void bindArg(RoomSQLiteQuery statement, int index, String arg) {
    if (arg == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, arg);
    }
  }

  // Runs a prepared lookup and converts every row in cursor order. The cursor is closed and the
  // pooled query released in the finally even when conversion throws, so callers get either a
  // fully built list or an exception.
  private List<QETemplateInfo> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory first, and null means no cancellation
    // signal; rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front; for example three matching rows give a capacity of three
      // and exactly three added items.
      final List<QETemplateInfo> _result = new ArrayList<QETemplateInfo>(_cursor.getCount());
      // The cursor starts before the first row, so an empty result skips the loop and yields an
      // empty list.
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds one entity from the cursor's current row. Each column index is looked up by name on
  // every call, so the mapping does not depend on the column order that SELECT * returns, and
  // getColumnIndexOrThrow throws if a column named here is absent.
  private QETemplateInfo __entityCursorConverter(Cursor _cursor) {
    final QETemplateInfo _item = new QETemplateInfo();
    final int _itemplateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCode");
    // Text columns test isNull first and leave the field null for a stored NULL.
    _item.templateCode = _cursor.isNull(_itemplateCode) ? null : _cursor.getString(_itemplateCode);
    final int _igroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
    _item.groupCode = _cursor.isNull(_igroupCode) ? null : _cursor.getString(_igroupCode);
    // Integer columns are read with no null check, straight into primitive fields.
    _item.orderNo = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo"));
    _item.orderNoFromInfo = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "orderNoFromInfo"));
    final int _iicon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
    _item.icon = _cursor.isNull(_iicon) ? null : _cursor.getString(_iicon);
    final int _iappmincode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmincode");
    _item.appmincode = _cursor.isNull(_iappmincode) ? null : _cursor.getString(_iappmincode);
    final int _iappmaxcode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmaxcode");
    _item.appmaxcode = _cursor.isNull(_iappmaxcode) ? null : _cursor.getString(_iappmaxcode);
    final int _ichannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
    _item.channel = _cursor.isNull(_ichannel) ? null : _cursor.getString(_ichannel);
    _item.platform = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "platform"));
    final int _ipublishType = CursorUtil.getColumnIndexOrThrow(_cursor, "publishType");
    _item.publishType = _cursor.isNull(_ipublishType) ? null : _cursor.getString(_ipublishType);
    // publishTime uses getLong; a stored 5000000000 would not fit the int that getInt returns.
    _item.publishTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "publishTime"));
    _item.expireTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime"));
    _item.newcount = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "newcount"));
    final int _ibanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
    _item.banner = _cursor.isNull(_ibanner) ? null : _cursor.getString(_ibanner);
    _item.size = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "size"));
    _item.state = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "state"));
    final int _icountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
    _item.countryCode = _cursor.isNull(_icountryCode) ? null : _cursor.getString(_icountryCode);
    final int _ilang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
    _item.lang = _cursor.isNull(_ilang) ? null : _cursor.getString(_ilang);
    final int _ititle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    _item.title = _cursor.isNull(_ititle) ? null : _cursor.getString(_ititle);
    final int _iintro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
    _item.intro = _cursor.isNull(_iintro) ? null : _cursor.getString(_iintro);
    final int _imodel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
    _item.model = _cursor.isNull(_imodel) ? null : _cursor.getString(_imodel);
    _item.productId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "productId"));
    final int _ievent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
    _item.event = _cursor.isNull(_ievent) ? null : _cursor.getString(_ievent);
    _item.templateType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "templateType"));
    _item.templateCountryId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "templateCountryId"));
    _item.version = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "version"));
    _item.type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type"));
    _item.isShow = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isShow"));
    final int _itcid = CursorUtil.getColumnIndexOrThrow(_cursor, "tcid");
    _item.tcid = _cursor.isNull(_itcid) ? null : _cursor.getString(_itcid);
    final int _isubTcid = CursorUtil.getColumnIndexOrThrow(_cursor, "subTcid");
    _item.subTcid = _cursor.isNull(_isubTcid) ? null : _cursor.getString(_isubTcid);
    _item.sceneCode = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sceneCode"));
    _item.orderNoFromTemplate = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "orderNoFromTemplate"));
    final int _iiconFromTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "iconFromTemplate");
    _item.iconFromTemplate = _cursor.isNull(_iiconFromTemplate) ? null : _cursor.getString(_iiconFromTemplate);
    final int _ishowImg = CursorUtil.getColumnIndexOrThrow(_cursor, "showImg");
    _item.showImg = _cursor.isNull(_ishowImg) ? null : _cursor.getString(_ishowImg);
    final int _ipreviewurl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewurl");
    _item.previewurl = _cursor.isNull(_ipreviewurl) ? null : _cursor.getString(_ipreviewurl);
    _item.previewtype = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "previewtype"));
    _item.filesize = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "filesize"));
    final int _ifilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
    _item.filename = _cursor.isNull(_ifilename) ? null : _cursor.getString(_ifilename);
    final int _ifileformat = CursorUtil.getColumnIndexOrThrow(_cursor, "fileformat");
    _item.fileformat = _cursor.isNull(_ifileformat) ? null : _cursor.getString(_ifileformat);
    final int _iduration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
    _item.duration = _cursor.isNull(_iduration) ? null : _cursor.getString(_iduration);
    final int _iauthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
    _item.author = _cursor.isNull(_iauthor) ? null : _cursor.getString(_iauthor);
    final int _iextraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo");
    _item.extraInfo = _cursor.isNull(_iextraInfo) ? null : _cursor.getString(_iextraInfo);
    _item.likecount = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "likecount"));
    _item.points = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "points"));
    final int _ivirUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "virUrl");
    _item.virUrl = _cursor.isNull(_ivirUrl) ? null : _cursor.getString(_ivirUrl);
    _item.virFlag = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "virFlag"));
    final int _idownUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downUrl");
    _item.downUrl = _cursor.isNull(_idownUrl) ? null : _cursor.getString(_idownUrl);
    _item.width = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "width"));
    _item.height = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "height"));
    _item.audioFlag = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "audioFlag"));
    final int _itemplateExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "templateExtend");
    _item.templateExtend = _cursor.isNull(_itemplateExtend) ? null : _cursor.getString(_itemplateExtend);
    _item.templateImgLength = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "templateImgLength"));
    _item.templateTextLength = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "templateTextLength"));
    _item.auid = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "auid"));
    _item.newFlag = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "newFlag"));
    _item.recommendFlag = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "recommendFlag"));
    _item.hotFlag = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "hotFlag"));
    _item.stateFromTemplate = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "stateFromTemplate"));
    final int _iappmincodeFromTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "appmincodeFromTemplate");
    _item.appmincodeFromTemplate = _cursor.isNull(_iappmincodeFromTemplate) ? null : _cursor.getString(_iappmincodeFromTemplate);
    final int _iappmaxcodeFromTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "appmaxcodeFromTemplate");
    _item.appmaxcodeFromTemplate = _cursor.isNull(_iappmaxcodeFromTemplate) ? null : _cursor.getString(_iappmaxcodeFromTemplate);
    _item.downcount = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "downcount"));
    _item.publishTimeFromTemplate = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "publishTimeFromTemplate"));
    _item.expireTimeFromTemplate = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "expireTimeFromTemplate"));
    final int _ititleFromTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "titleFromTemplate");
    _item.titleFromTemplate = _cursor.isNull(_ititleFromTemplate) ? null : _cursor.getString(_ititleFromTemplate);
    final int _iintroFromTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "introFromTemplate");
    _item.introFromTemplate = _cursor.isNull(_iintroFromTemplate) ? null : _cursor.getString(_iintroFromTemplate);
    final int _ieventFromTemplateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "eventFromTemplateInfo");
    _item.eventFromTemplateInfo = _cursor.isNull(_ieventFromTemplateInfo) ? null : _cursor.getString(_ieventFromTemplateInfo);
    final int _imodelFromTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "modelFromTemplate");
    _item.modelFromTemplate = _cursor.isNull(_imodelFromTemplate) ? null : _cursor.getString(_imodelFromTemplate);
    final int _iextendFromTemplateInfoCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "extendFromTemplateInfoCountry");
    _item.extendFromTemplateInfoCountry = _cursor.isNull(_iextendFromTemplateInfoCountry) ? null : _cursor.getString(_iextendFromTemplateInfoCountry);
    final int _itemplateRule = CursorUtil.getColumnIndexOrThrow(_cursor, "templateRule");
    _item.templateRule = _cursor.isNull(_itemplateRule) ? null : _cursor.getString(_itemplateRule);
    final int _iwordInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wordInfo");
    _item.wordInfo = _cursor.isNull(_iwordInfo) ? null : _cursor.getString(_iwordInfo);
    final int _iimageInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "imageInfo");
    _item.imageInfo = _cursor.isNull(_iimageInfo) ? null : _cursor.getString(_iimageInfo);
    _item.price = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "price"));
    final int _itagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
    _item.tagId = _cursor.isNull(_itagId) ? null : _cursor.getString(_itagId);
    final int _isingleTemplateOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "singleTemplateOrderNo");
    _item.singleTemplateOrderNo = _cursor.isNull(_isingleTemplateOrderNo) ? null : _cursor.getString(_isingleTemplateOrderNo);
    final int _iextend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
    _item.extend = _cursor.isNull(_iextend) ? null : _cursor.getString(_iextend);
    _item.showEditFlag = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "showEditFlag"));
    _item.flagForGroup = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "flagForGroup"));
    final int _icreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
    _item.creatorId = _cursor.isNull(_icreatorId) ? null : _cursor.getString(_icreatorId);
    final int _icreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorName");
    _item.creatorName = _cursor.isNull(_icreatorName) ? null : _cursor.getString(_icreatorName);
    final int _icreatorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorAvatarUrl");
    _item.creatorAvatarUrl = _cursor.isNull(_icreatorAvatarUrl) ? null : _cursor.getString(_icreatorAvatarUrl);
    final int _icreatorGender = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorGender");
    _item.creatorGender = _cursor.isNull(_icreatorGender) ? null : _cursor.getString(_icreatorGender);
    final int _icreatorCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorCountry");
    _item.creatorCountry = _cursor.isNull(_icreatorCountry) ? null : _cursor.getString(_icreatorCountry);
    final int _icreatorBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorBirthday");
    _item.creatorBirthday = _cursor.isNull(_icreatorBirthday) ? null : _cursor.getString(_icreatorBirthday);
    final int _icreatorExtendInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorExtendInfo");
    _item.creatorExtendInfo = _cursor.isNull(_icreatorExtendInfo) ? null : _cursor.getString(_icreatorExtendInfo);
    final int _icreatorAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorAddress");
    _item.creatorAddress = _cursor.isNull(_icreatorAddress) ? null : _cursor.getString(_icreatorAddress);
    final int _icreatorLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorLanguage");
    _item.creatorLanguage = _cursor.isNull(_icreatorLanguage) ? null : _cursor.getString(_icreatorLanguage);
    final int _icreatorPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorPhone");
    _item.creatorPhone = _cursor.isNull(_icreatorPhone) ? null : _cursor.getString(_icreatorPhone);
    _item.templateProduceSourceType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "templateProduceSourceType"));
    final int _itemplate_report = CursorUtil.getColumnIndexOrThrow(_cursor, "template_report");
    _item.template_report = _cursor.isNull(_itemplate_report) ? null : _cursor.getString(_itemplate_report);
    final int _ilocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
    _item.localPath = _cursor.isNull(_ilocalPath) ? null : _cursor.getString(_ilocalPath);
    _item.fromType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "fromType"));
    _item.generationType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "generationType"));
    final int _ilyrFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrFileUrl");
    _item.lyrFileUrl = _cursor.isNull(_ilyrFileUrl) ? null : _cursor.getString(_ilyrFileUrl);
    final int _ilyrTimelineFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lyrTimelineFileUrl");
    _item.lyrTimelineFileUrl = _cursor.isNull(_ilyrTimelineFileUrl) ? null : _cursor.getString(_ilyrTimelineFileUrl);
    final int _iprompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
    _item.prompt = _cursor.isNull(_iprompt) ? null : _cursor.getString(_iprompt);
    final int _itags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
    _item.tags = _cursor.isNull(_itags) ? null : _cursor.getString(_itags);
    // rateScore is the last of the 97 columns read; a column added to the table needs a matching
    // line here as well as in both SQL strings and bindTemplateInfo.
    _item.rateScore = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "rateScore"));
    // A fresh QETemplateInfo is built for each row; nothing is cached between rows or calls.
    return _item;
  }

  // Empty because every field is stored and read as a plain string or integer, so this DAO needs
  // no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
