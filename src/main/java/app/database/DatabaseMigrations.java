/*
 * Defines Room upgrade steps as static Migration constants, each bringing one table from a start
 * version to an end version by adding columns. Room calls migrate with the open database when the
 * stored version differs from the declared one, and each step runs its ALTER TABLE statements in
 * order. For the song table there is a constant for every pair of versions from 1 to 5. The step
 * from a to b adds exactly the columns of the single steps between them, so songMigration2To5 runs
 * the statements of songMigration2To4 followed by those of songMigration4To5.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseMigrations {
    /**
     * Single step from version 1; its three columns open every song step that starts at version 1.
     */
    public static final Migration songMigration1To2 = new Migration(1,2) {
        /**
         * version 1 to 2修改方案：
         * 新增字段type,newFlag,makeInstrumental
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite only accepts a NOT NULL column added by ALTER TABLE when it has a default,
            // and that default fills every existing row, so current songs get type 5 and 0 for
            // newFlag and makeInstrumental.
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN type INTEGER NOT NULL DEFAULT 5");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN newFlag INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN makeInstrumental INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration songMigration1To3 = new Migration(1,3) {
        /**
         * version 1 to 3修改方案：
         * 新增字段type,newFlag,makeInstrumental,taskMode
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Runs the same three statements as songMigration1To2 and then the 2-to-3 addition, so
            // the table ends as if both steps had run in turn.
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN type INTEGER NOT NULL DEFAULT 5");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN newFlag INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN makeInstrumental INTEGER NOT NULL DEFAULT 0");
            // TEXT columns are added nullable with no default, so existing rows read NULL for
            // taskMode.
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN taskMode TEXT");
        }
    };

    /**
     * A step applied to a table at the wrong start version either fails on a duplicate column name
     * or leaves columns missing, so the numbers passed to Migration must match the table's real
     * state.
     */
    public static final Migration songMigration2To3 = new Migration(2,3) {
        /**
         * version 2 to 3修改方案：
         * 新增字段taskMode
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN taskMode TEXT");
        }
    };

    public static final Migration songMigration1To4 = new Migration(1,4) {
        /**
         * version 1 to 4修改方案：
         * 新增字段type,newFlag,makeInstrumental,taskMode,prepares
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN type INTEGER NOT NULL DEFAULT 5");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN newFlag INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN makeInstrumental INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN taskMode TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN prepares TEXT");
        }
    };

    /**
     * Registered in AppDatabases for song tables stored at version 1, and adds ten columns. Room
     * compares the migrated table with the entity once migrations finish, so each type and NOT
     * NULL choice here must match the entity's declaration.
     */
    public static final Migration songMigration1To5= new Migration(1,5) {
        /**
         * version 1 to 5修改方案：
         * 新增字段type,newFlag,makeInstrumental,taskMode,prepares,lyricUrl,image2SongUrl,genderType,lyrTimelineFileUrl,rateScore
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN type INTEGER NOT NULL DEFAULT 5");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN newFlag INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN makeInstrumental INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN taskMode TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN prepares TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyricUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN image2SongUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN genderType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyrTimelineFileUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN rateScore INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration songMigration2To4 = new Migration(2,4) {
        /**
         * version 2 to 4修改方案：
         * 新增字段taskMode,prepares
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN taskMode TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN prepares TEXT");
        }
    };

    /**
     * Registered in AppDatabases for song tables stored at version 2.
     */
    public static final Migration songMigration2To5 = new Migration(2,5) {
        /**
         * version 2 to 5修改方案：
         * 新增字段taskMode,prepares,lyricUrl,image2SongUrl,genderType,lyrTimelineFileUrl,rateScore
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN taskMode TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN prepares TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyricUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN image2SongUrl TEXT");
            // genderType and rateScore are the only NOT NULL columns in this step, so they alone
            // carry a default of 0.
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN genderType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyrTimelineFileUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN rateScore INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration songMigration3To4 = new Migration(3,4) {
        /**
         * version 3 to 4修改方案：
         * 新增字段prepares
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN prepares TEXT");
        }
    };

    /**
     * Registered for version 3: prepares, the single 3-to-4 column, followed by the five 4-to-5
     * columns.
     */
    public static final Migration songMigration3To5 = new Migration(3,5) {
        /**
         * version 3 to 5修改方案：
         * 新增字段prepares,lyricUrl,image2SongUrl,genderType,lyrTimelineFileUrl,rateScore
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN prepares TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyricUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN image2SongUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN genderType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyrTimelineFileUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN rateScore INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Its five statements also end songMigration1To5, 2To5 and 3To5, so any change to the version
     * 5 columns must be made in all four steps.
     */
    public static final Migration songMigration4To5 = new Migration(4,5) {
        /**
         * version 4 to 5修改方案：
         * 新增字段lyricUrl,image2SongUrl,genderType,lyrTimelineFileUrl,rateScore
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyricUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN image2SongUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN genderType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN lyrTimelineFileUrl TEXT");
            database.execSQL("ALTER TABLE SongInfo ADD COLUMN rateScore INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Only step for the link analysis store; existing rows get NULL in linkType.
     */
    public static final Migration linkAnalysisMigration1To2 = new Migration(1,2) {
        /**
         * version 1 to 2修改方案：
         * 新增字段linkType
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE LinkAnalysisInfo ADD COLUMN linkType TEXT");
        }
    };

    /**
     * Works on the favoriteInfo table; only genderType is NOT NULL, so it alone carries a default.
     */
    public static final Migration favoriteMigration1To2 = new Migration(1,2) {
        /**
         * version 1 to 2修改方案：
         * 新增字段image2SongUrl,genderType,lyrTimelineFileUrl
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE favoriteInfo ADD COLUMN image2SongUrl TEXT");
            database.execSQL("ALTER TABLE favoriteInfo ADD COLUMN genderType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE favoriteInfo ADD COLUMN lyrTimelineFileUrl TEXT");
        }
    };

    /**
     * Registered for the template store; existing templates get rateScore 0 and NULL for
     * lyrTimelineFileUrl.
     */
    public static final Migration templateMigration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE TemplateInfo ADD COLUMN rateScore INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE TemplateInfo ADD COLUMN lyrTimelineFileUrl TEXT");
        }
    };
}
