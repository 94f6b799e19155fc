/*
 * Stores and reads QETemplatePackage records in the SQLite table TemplatePackage through Room, as
 * the concrete TemplatePackageDao. The constructor builds one insertion adapter and three reusable
 * DELETE statements, all tied to the same RoomDatabase held in __db. Each public method first
 * asserts that no suspending transaction is active. Writes then run inside a
 * begin/setSuccessful/end transaction, and shared statements are acquired before and released
 * after. Reads bind their arguments into a pooled RoomSQLiteQuery, open a cursor, and copy each
 * row field by field into a new QETemplatePackage before closing the cursor and releasing the
 * query.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valmenix.zoo.base.template.db.QETemplatePackage;
import com.valmenix.zoo.base.template.db.TemplatePackageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TemplatePackageDaoImpl implements TemplatePackageDao {
    /**
     * Database every statement, query and transaction in this class runs against; the adapter and
     * shared statements below are created from this same instance, so they must not be used with
     * another database.
     */
    public final RoomDatabase __db;

    /**
     * Turns a QETemplatePackage into one INSERT OR REPLACE row; used by both insert methods, for a
     * single object or a whole list.
     */
    public final EntityInsertionAdapter<QETemplatePackage> __insertionAdapterOfQETemplatePackage;

    /**
     * Reusable DELETE keyed on groupCode; deleteTemplatePackage must acquire it before binding and
     * release it afterwards so it can be handed out again.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByGroup;

    /**
     * Reusable DELETE with no WHERE clause; it takes no arguments, so deleteAllPackage() acquires
     * and executes it without binding anything.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Reusable DELETE keyed on model, taken by the one-argument deleteAllPackage(String) overload.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByModel;

    /**
     * Builds the adapter and the three shared statements up front, but each SQL string is only
     * supplied through createQuery when Room asks for it. Nothing is compiled until a method first
     * acquires or inserts.
     */
    public TemplatePackageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQETemplatePackage = new EntityInsertionAdapter<QETemplatePackage>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind positions used in bind below: groupCode is ?1 and
                // countryCode is ?25. OR REPLACE makes an insert that clashes with an existing key
                // overwrite that row instead of failing.
                return "INSERT OR REPLACE INTO `TemplatePackage` (`groupCode`,`appmaxcode`,`appmincode`,`banner`,`channel`,`extend`,`icon`,`intro`,`lang`,`model`,`newcount`,`orderNo`,`platform`,`publishTime`,`publishType`,`size`,`state`,`tagIds`,`title`,`expiretime`,`event`,`showEditFlag`,`flagForGroup`,`classCode`,`countryCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QETemplatePackage value) {
                // Each String field gets this null check because bindString cannot carry a null; a
                // null field becomes SQL NULL in the column.
                if (value.groupCode == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.groupCode);
                }
                if (value.appmaxcode == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.appmaxcode);
                }
                if (value.appmincode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appmincode);
                }
                if (value.banner == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.banner);
                }
                if (value.channel == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.channel);
                }
                if (value.extend == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.extend);
                }
                if (value.icon == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.icon);
                }
                if (value.intro == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.intro);
                }
                if (value.lang == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.lang);
                }
                if (value.model == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.model);
                }
                // newcount, orderNo and platform are read back with getInt, so they are widened to
                // long only for binding and have no null branch.
                stmt.bindLong(11, value.newcount);
                stmt.bindLong(12, value.orderNo);
                stmt.bindLong(13, value.platform);
                // publishTime is read back with getLong, so it keeps its full 64-bit value here.
                stmt.bindLong(14, value.publishTime);
                if (value.publishType == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.publishType);
                }
                // size and state take the same int path as newcount: bound as long, read back as
                // int.
                stmt.bindLong(16, value.size);
                stmt.bindLong(17, value.state);
                if (value.tagIds == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.tagIds);
                }
                if (value.title == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.title);
                }
                // expiretime, like publishTime, is read back with getLong in all three read
                // methods.
                stmt.bindLong(20, value.expiretime);
                if (value.event == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.event);
                }
                // showEditFlag and flagForGroup are bound as numbers and read back with getInt, so
                // any flag meaning lives in their integer values.
                stmt.bindLong(22, value.showEditFlag);
                stmt.bindLong(23, value.flagForGroup);
                if (value.classCode == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.classCode);
                }
                if (value.countryCode == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.countryCode);
                }
            }
        };
        // The single ? is filled by deleteTemplatePackage at index 1 each time the statement is
        // acquired.
        this.__preparedStmtOfDeleteByGroup = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TemplatePackage WHERE groupCode = ?";
                return _query;
            }
        };
        // No placeholder, so this statement removes every row in TemplatePackage whenever it is
        // executed.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TemplatePackage";
                return _query;
            }
        };
        // Matches on model with one placeholder, filled by deleteAllPackage(String).
        this.__preparedStmtOfDeleteByModel = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TemplatePackage WHERE model = ?";
                return _query;
            }
        };
    }

    @Override
    public void deleteAllPackage() {
        // Room check that makes this blocking call fail at once if a suspending transaction is
        // active, rather than running the delete outside it.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The affected-row count is discarded, so callers cannot tell whether the table was
            // empty.
            _stmt.executeUpdateDelete();
            // Without this line endTransaction would roll the delete back; it is reached only when
            // executeUpdateDelete returned normally.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, so the statement is only handed back once the
            // transaction is fully closed.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteTemplatePackage(final String groupId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGroup.acquire();
        int _argIndex = 1;
        // A null groupId binds SQL NULL, and groupCode = NULL is never true in SQL, so a null
        // argument deletes nothing, even rows whose groupCode is NULL.
        if (groupId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, groupId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByGroup.release(_stmt);
        }
    }

    @Override
    public QETemplatePackage getTemplatePackage(final String groupId) {
        final String _sql = "SELECT * FROM TemplatePackage WHERE groupCode = ?";
        // Takes a pooled query sized for exactly one argument; it must be released in the finally
        // block below so the pool gets it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        // The check runs after binding but before the cursor is opened, so an active suspending
        // transaction stops the read before any database work.
        __db.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor into memory, so the rows are read straight from
        // the live cursor, which must stay open until mapping ends.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, so the order of columns in SELECT *
            // does not matter. A missing column makes getColumnIndexOrThrow throw before any row
            // is read.
            final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
            final int _cursorIndexOfAppmaxcode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmaxcode");
            final int _cursorIndexOfAppmincode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmincode");
            final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfNewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "newcount");
            final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishTime");
            final int _cursorIndexOfPublishType = CursorUtil.getColumnIndexOrThrow(_cursor, "publishType");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfTagIds = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIds");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfExpiretime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiretime");
            final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
            final int _cursorIndexOfShowEditFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "showEditFlag");
            final int _cursorIndexOfFlagForGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "flagForGroup");
            final int _cursorIndexOfClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "classCode");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            final QETemplatePackage _result;
            // Only the first row is mapped. If several rows share this groupCode, the rest are
            // ignored, and without an ORDER BY the row picked is whichever SQLite returns first.
            if (_cursor.moveToFirst()) {
                _result = new QETemplatePackage();
                // Each String column is tested with isNull so a SQL NULL becomes a Java null
                // instead of whatever getString would hand back.
                if (_cursor.isNull(_cursorIndexOfGroupCode)) {
                    _result.groupCode = null;
                } else {
                    _result.groupCode = _cursor.getString(_cursorIndexOfGroupCode);
                }
                if (_cursor.isNull(_cursorIndexOfAppmaxcode)) {
                    _result.appmaxcode = null;
                } else {
                    _result.appmaxcode = _cursor.getString(_cursorIndexOfAppmaxcode);
                }
                if (_cursor.isNull(_cursorIndexOfAppmincode)) {
                    _result.appmincode = null;
                } else {
                    _result.appmincode = _cursor.getString(_cursorIndexOfAppmincode);
                }
                if (_cursor.isNull(_cursorIndexOfBanner)) {
                    _result.banner = null;
                } else {
                    _result.banner = _cursor.getString(_cursorIndexOfBanner);
                }
                if (_cursor.isNull(_cursorIndexOfChannel)) {
                    _result.channel = null;
                } else {
                    _result.channel = _cursor.getString(_cursorIndexOfChannel);
                }
                if (_cursor.isNull(_cursorIndexOfExtend)) {
                    _result.extend = null;
                } else {
                    _result.extend = _cursor.getString(_cursorIndexOfExtend);
                }
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _result.icon = null;
                } else {
                    _result.icon = _cursor.getString(_cursorIndexOfIcon);
                }
                if (_cursor.isNull(_cursorIndexOfIntro)) {
                    _result.intro = null;
                } else {
                    _result.intro = _cursor.getString(_cursorIndexOfIntro);
                }
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _result.lang = null;
                } else {
                    _result.lang = _cursor.getString(_cursorIndexOfLang);
                }
                if (_cursor.isNull(_cursorIndexOfModel)) {
                    _result.model = null;
                } else {
                    _result.model = _cursor.getString(_cursorIndexOfModel);
                }
                // Numeric columns are read with no isNull test, so a NULL in newcount, orderNo,
                // platform, size, state or the flags comes back as the cursor's numeric value for
                // NULL, not as a marker.
                _result.newcount = _cursor.getInt(_cursorIndexOfNewcount);
                _result.orderNo = _cursor.getInt(_cursorIndexOfOrderNo);
                _result.platform = _cursor.getInt(_cursorIndexOfPlatform);
                // getLong here matches the bindLong path used on insert, so publishTime
                // round-trips without truncation.
                _result.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                if (_cursor.isNull(_cursorIndexOfPublishType)) {
                    _result.publishType = null;
                } else {
                    _result.publishType = _cursor.getString(_cursorIndexOfPublishType);
                }
                _result.size = _cursor.getInt(_cursorIndexOfSize);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                if (_cursor.isNull(_cursorIndexOfTagIds)) {
                    _result.tagIds = null;
                } else {
                    _result.tagIds = _cursor.getString(_cursorIndexOfTagIds);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                // expiretime is also read as a long; the other numeric columns use getInt and keep
                // only 32 bits.
                _result.expiretime = _cursor.getLong(_cursorIndexOfExpiretime);
                if (_cursor.isNull(_cursorIndexOfEvent)) {
                    _result.event = null;
                } else {
                    _result.event = _cursor.getString(_cursorIndexOfEvent);
                }
                _result.showEditFlag = _cursor.getInt(_cursorIndexOfShowEditFlag);
                _result.flagForGroup = _cursor.getInt(_cursorIndexOfFlagForGroup);
                if (_cursor.isNull(_cursorIndexOfClassCode)) {
                    _result.classCode = null;
                } else {
                    _result.classCode = _cursor.getString(_cursorIndexOfClassCode);
                }
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                    _result.countryCode = null;
                } else {
                    _result.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
            } else {
                // No matching row, so the method returns null; callers must check before using the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released whether mapping succeeds or
            // throws; _result is already built by then, so returning it stays valid.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<QETemplatePackage> getTemplatePackageList(final String model) {
        final String _sql = "SELECT * FROM TemplatePackage WHERE model = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (model == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, model);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
            final int _cursorIndexOfAppmaxcode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmaxcode");
            final int _cursorIndexOfAppmincode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmincode");
            final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfNewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "newcount");
            final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishTime");
            final int _cursorIndexOfPublishType = CursorUtil.getColumnIndexOrThrow(_cursor, "publishType");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfTagIds = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIds");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfExpiretime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiretime");
            final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
            final int _cursorIndexOfShowEditFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "showEditFlag");
            final int _cursorIndexOfFlagForGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "flagForGroup");
            final int _cursorIndexOfClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "classCode");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            // The list is presized to the cursor's row count, so adding each mapped row does not
            // grow it.
            final List<QETemplatePackage> _result = new ArrayList<QETemplatePackage>(_cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext both advances and ends the
            // loop. With zero rows the body never runs.
            while (_cursor.moveToNext()) {
                final QETemplatePackage _item;
                _item = new QETemplatePackage();
                // The same per-column mapping as getTemplatePackage, repeated for each row; a
                // change to the columns must be made in all three read methods.
                if (_cursor.isNull(_cursorIndexOfGroupCode)) {
                    _item.groupCode = null;
                } else {
                    _item.groupCode = _cursor.getString(_cursorIndexOfGroupCode);
                }
                if (_cursor.isNull(_cursorIndexOfAppmaxcode)) {
                    _item.appmaxcode = null;
                } else {
                    _item.appmaxcode = _cursor.getString(_cursorIndexOfAppmaxcode);
                }
                if (_cursor.isNull(_cursorIndexOfAppmincode)) {
                    _item.appmincode = null;
                } else {
                    _item.appmincode = _cursor.getString(_cursorIndexOfAppmincode);
                }
                if (_cursor.isNull(_cursorIndexOfBanner)) {
                    _item.banner = null;
                } else {
                    _item.banner = _cursor.getString(_cursorIndexOfBanner);
                }
                if (_cursor.isNull(_cursorIndexOfChannel)) {
                    _item.channel = null;
                } else {
                    _item.channel = _cursor.getString(_cursorIndexOfChannel);
                }
                if (_cursor.isNull(_cursorIndexOfExtend)) {
                    _item.extend = null;
                } else {
                    _item.extend = _cursor.getString(_cursorIndexOfExtend);
                }
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _item.icon = null;
                } else {
                    _item.icon = _cursor.getString(_cursorIndexOfIcon);
                }
                if (_cursor.isNull(_cursorIndexOfIntro)) {
                    _item.intro = null;
                } else {
                    _item.intro = _cursor.getString(_cursorIndexOfIntro);
                }
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _item.lang = null;
                } else {
                    _item.lang = _cursor.getString(_cursorIndexOfLang);
                }
                if (_cursor.isNull(_cursorIndexOfModel)) {
                    _item.model = null;
                } else {
                    _item.model = _cursor.getString(_cursorIndexOfModel);
                }
                _item.newcount = _cursor.getInt(_cursorIndexOfNewcount);
                _item.orderNo = _cursor.getInt(_cursorIndexOfOrderNo);
                _item.platform = _cursor.getInt(_cursorIndexOfPlatform);
                _item.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                if (_cursor.isNull(_cursorIndexOfPublishType)) {
                    _item.publishType = null;
                } else {
                    _item.publishType = _cursor.getString(_cursorIndexOfPublishType);
                }
                _item.size = _cursor.getInt(_cursorIndexOfSize);
                _item.state = _cursor.getInt(_cursorIndexOfState);
                if (_cursor.isNull(_cursorIndexOfTagIds)) {
                    _item.tagIds = null;
                } else {
                    _item.tagIds = _cursor.getString(_cursorIndexOfTagIds);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.expiretime = _cursor.getLong(_cursorIndexOfExpiretime);
                if (_cursor.isNull(_cursorIndexOfEvent)) {
                    _item.event = null;
                } else {
                    _item.event = _cursor.getString(_cursorIndexOfEvent);
                }
                _item.showEditFlag = _cursor.getInt(_cursorIndexOfShowEditFlag);
                _item.flagForGroup = _cursor.getInt(_cursorIndexOfFlagForGroup);
                if (_cursor.isNull(_cursorIndexOfClassCode)) {
                    _item.classCode = null;
                } else {
                    _item.classCode = _cursor.getString(_cursorIndexOfClassCode);
                }
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                    _item.countryCode = null;
                } else {
                    _item.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                // Rows are appended in cursor order, so the list keeps the database's return
                // order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing and releasing here keeps pooled queries from leaking when a column lookup or
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertTemplatePackage(final QETemplatePackage qeTemplatePackage) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter binds every field of the object via bind above; the insert commits only
            // if setTransactionSuccessful is reached.
            __insertionAdapterOfQETemplatePackage.insert(qeTemplatePackage);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertTemplatePackageList(final List<QETemplatePackage> templatePackageList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Every element goes through the same OR REPLACE bind, so two elements with the same
            // key leave only the later one in the table.
            __insertionAdapterOfQETemplatePackage.insert(templatePackageList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllPackage(final String model) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByModel.acquire();
        int _argIndex = 1;
        if (model == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, model);
        }
        __db.beginTransaction();
        try {
            // Runs while the transaction is open; if it throws, the finally block still ends the
            // transaction without committing and returns the shared statement.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByModel.release(_stmt);
        }
    }

    @Override
    public List<QETemplatePackage> getTemplatePackageList(final List<String> models) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM TemplatePackage WHERE model IN (");
        // The list is dereferenced here with no null check, so a null list throws before any SQL
        // is built.
        final int _inputSize = models.size();
        // Appends one ? per element, comma-separated. For ["a","b","c"] the SQL becomes SELECT *
        // FROM TemplatePackage WHERE model IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the element count: 3 for the example above, matching the three
        // placeholders bound in the loop below.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // Placeholder indexes are 1-based: the example binds "a" at 1, "b" at 2 and "c" at 3.
        int _argIndex = 1;
        for (String _item : models) {
            // A null element binds NULL, which matches no row under IN, so it adds nothing to the
            // result. A repeated element cannot duplicate a row, because IN yields each matching
            // row once.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            // The index must advance for every element, including null ones, or later values would
            // overwrite earlier placeholders.
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        // Runs the dynamically built query the same way as the single-value list query, without
        // copying the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "groupCode");
            final int _cursorIndexOfAppmaxcode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmaxcode");
            final int _cursorIndexOfAppmincode = CursorUtil.getColumnIndexOrThrow(_cursor, "appmincode");
            final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfExtend = CursorUtil.getColumnIndexOrThrow(_cursor, "extend");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfNewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "newcount");
            final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfPublishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishTime");
            final int _cursorIndexOfPublishType = CursorUtil.getColumnIndexOrThrow(_cursor, "publishType");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfTagIds = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIds");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfExpiretime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiretime");
            final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
            final int _cursorIndexOfShowEditFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "showEditFlag");
            final int _cursorIndexOfFlagForGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "flagForGroup");
            final int _cursorIndexOfClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "classCode");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            // Presized from the cursor count, like the single-model list.
            final List<QETemplatePackage> _result = new ArrayList<QETemplatePackage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final QETemplatePackage _packageItem;
                _packageItem = new QETemplatePackage();
                // Same mapping as the other reads, so all three methods must stay in step with the
                // INSERT column list.
                if (_cursor.isNull(_cursorIndexOfGroupCode)) {
                    _packageItem.groupCode = null;
                } else {
                    _packageItem.groupCode = _cursor.getString(_cursorIndexOfGroupCode);
                }
                if (_cursor.isNull(_cursorIndexOfAppmaxcode)) {
                    _packageItem.appmaxcode = null;
                } else {
                    _packageItem.appmaxcode = _cursor.getString(_cursorIndexOfAppmaxcode);
                }
                if (_cursor.isNull(_cursorIndexOfAppmincode)) {
                    _packageItem.appmincode = null;
                } else {
                    _packageItem.appmincode = _cursor.getString(_cursorIndexOfAppmincode);
                }
                if (_cursor.isNull(_cursorIndexOfBanner)) {
                    _packageItem.banner = null;
                } else {
                    _packageItem.banner = _cursor.getString(_cursorIndexOfBanner);
                }
                if (_cursor.isNull(_cursorIndexOfChannel)) {
                    _packageItem.channel = null;
                } else {
                    _packageItem.channel = _cursor.getString(_cursorIndexOfChannel);
                }
                if (_cursor.isNull(_cursorIndexOfExtend)) {
                    _packageItem.extend = null;
                } else {
                    _packageItem.extend = _cursor.getString(_cursorIndexOfExtend);
                }
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _packageItem.icon = null;
                } else {
                    _packageItem.icon = _cursor.getString(_cursorIndexOfIcon);
                }
                if (_cursor.isNull(_cursorIndexOfIntro)) {
                    _packageItem.intro = null;
                } else {
                    _packageItem.intro = _cursor.getString(_cursorIndexOfIntro);
                }
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _packageItem.lang = null;
                } else {
                    _packageItem.lang = _cursor.getString(_cursorIndexOfLang);
                }
                if (_cursor.isNull(_cursorIndexOfModel)) {
                    _packageItem.model = null;
                } else {
                    _packageItem.model = _cursor.getString(_cursorIndexOfModel);
                }
                _packageItem.newcount = _cursor.getInt(_cursorIndexOfNewcount);
                _packageItem.orderNo = _cursor.getInt(_cursorIndexOfOrderNo);
                _packageItem.platform = _cursor.getInt(_cursorIndexOfPlatform);
                _packageItem.publishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                if (_cursor.isNull(_cursorIndexOfPublishType)) {
                    _packageItem.publishType = null;
                } else {
                    _packageItem.publishType = _cursor.getString(_cursorIndexOfPublishType);
                }
                _packageItem.size = _cursor.getInt(_cursorIndexOfSize);
                _packageItem.state = _cursor.getInt(_cursorIndexOfState);
                if (_cursor.isNull(_cursorIndexOfTagIds)) {
                    _packageItem.tagIds = null;
                } else {
                    _packageItem.tagIds = _cursor.getString(_cursorIndexOfTagIds);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _packageItem.title = null;
                } else {
                    _packageItem.title = _cursor.getString(_cursorIndexOfTitle);
                }
                _packageItem.expiretime = _cursor.getLong(_cursorIndexOfExpiretime);
                if (_cursor.isNull(_cursorIndexOfEvent)) {
                    _packageItem.event = null;
                } else {
                    _packageItem.event = _cursor.getString(_cursorIndexOfEvent);
                }
                _packageItem.showEditFlag = _cursor.getInt(_cursorIndexOfShowEditFlag);
                _packageItem.flagForGroup = _cursor.getInt(_cursorIndexOfFlagForGroup);
                if (_cursor.isNull(_cursorIndexOfClassCode)) {
                    _packageItem.classCode = null;
                } else {
                    _packageItem.classCode = _cursor.getString(_cursorIndexOfClassCode);
                }
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                    _packageItem.countryCode = null;
                } else {
                    _packageItem.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                // Rows come back in SQLite's order, not in the order of the models argument.
                _result.add(_packageItem);
            }
            return _result;
        } finally {
            // Releasing returns the pooled query even though its SQL was built for this call only.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns Collections.emptyList, a shared immutable list, so any caller that tries to add to
     * it gets UnsupportedOperationException.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
