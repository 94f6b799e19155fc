/*
 * Opens the app's Room databases through AppDatabases and checks that rows survive both a plain
 * round trip and the schema migrations from older file versions. The migration tests write
 * old-format files with plain SQLiteDatabase, stamp them with setVersion, close them, and only
 * then call initDatabases, so Room meets the old version on opening and runs its migrations. Every
 * DAO call goes through onIo on one worker thread, which keeps queries off the main thread and
 * runs them in submission order.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.valmenix.zoo.base.model.FavoriteSongInfo;
import com.valmenix.zoo.base.template.db.CreditInfo;
import com.valmenix.zoo.base.template.db.LinkAnalysisInfo;
import com.valmenix.zoo.base.template.db.QETemplateInfo;
import com.valmenix.zoo.base.template.db.SongInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db.CreditInfoUpsert;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabasesTest {
    // Room refuses queries on the main thread, so the queries run on a worker as in the app.
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        // shutdownNow stops the worker after each test so its thread does not outlive the test.
        io.shutdownNow();
    }

    /**
     * Blocks until the call finishes on the worker and returns its value; an exception thrown
     * inside the call comes back wrapped by get and fails the test.
     */
    private <T> T onIo(Callable<T> call) throws Exception {
        return io.submit(call).get();
    }

    @Test
    public void databasesOpenAndSongRoundTrips() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // No database file exists yet here, so each database is created at its current schema
        // rather than migrated.
        AppDatabases.initDatabases(context);

        SongInfo song = new SongInfo();
        song.fileId = 42;
        song.title = "Morning";
        song.duration = 1234;
        // Insert and read-back run in one worker task, so the read sees the row just written.
        SongInfo back = onIo(() -> {
            AppDatabases.getSongDatabase().songInfoDao().insertSong(song);
            return AppDatabases.getSongDatabase().songInfoDao().getSongInfo(42);
        });
        assertEquals("Morning", back.title);
        assertEquals(1234, back.duration);
        // A count of exactly 1 shows the insert created a single row and the table held nothing
        // else.
        assertEquals(1, (int) onIo(() -> AppDatabases.getSongDatabase().songInfoDao().getSongList().size()));

        // Every other database opens and answers a query.
        assertNull(onIo(() -> AppDatabases.getTemplateDatabase().templateInfoDao().getTemplate("none")));
        assertEquals(0, (int) onIo(() -> AppDatabases.getFavoriteDatabase().favoriteInfoDao().getFavoriteList().size()));
        assertEquals(0, (int) onIo(() -> AppDatabases.getLinkAnalysisDatabase().linkInfoDao().getLinkList().size()));
        assertEquals(0, (int) onIo(() -> AppDatabases.getMusicDatabase().playlistDao().queryAll().size()));
        assertEquals(0, (int) onIo(() -> AppDatabases.getVoiceDatabase().voiceDao().queryAll().size()));
        assertEquals(0, (int) onIo(() -> AppDatabases.getEngineProjectDatabase().engineProjectDao().getAllProjects().size()));
        assertEquals(0, (int) onIo(() -> AppDatabases.getProjectDatabase().projectDao().getAllProjects().size()));

        // The credit balance is one row that an upsert creates once and then updates.
        CreditInfo credit = onIo(() -> {
            // The first call, with 5, creates the row and the second, with 7, updates it, so the
            // first row read back holds 7, not 5.
            CreditInfoUpsert.upsertCreditCount(AppDatabases.getCreditDatabase().creditInfoDao(), 5);
            CreditInfoUpsert.upsertCreditCount(AppDatabases.getCreditDatabase().creditInfoDao(), 7);
            return AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo();
        });
        assertNotNull(credit);
        assertEquals(7, credit.creditCount);
    }

    @Test
    public void songDatabaseOfVersionFourMigratesKeepingRows() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // A song_database file as version 4 left it: without the five columns that version 5 adds.
        SQLiteDatabase old = context.openOrCreateDatabase("song_database", Context.MODE_PRIVATE, null);
        // The insert below fills every NOT NULL column, since SQLite rejects a row that leaves one
        // of them without a value.
        old.execSQL("CREATE TABLE IF NOT EXISTS `SongInfo` (`collectType` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `sourceType` INTEGER NOT NULL, `relationCode` TEXT, `parentId` REAL NOT NULL, `collectTime` TEXT, `extendInfo` TEXT, `collected` INTEGER NOT NULL, `rootId` REAL NOT NULL, `description` TEXT, `size` REAL NOT NULL, `downloadUrl` TEXT, `collectExtend` TEXT, `cover` TEXT, `createTime` TEXT, `title` TEXT, `version` INTEGER NOT NULL, `generateTime` TEXT, `icon` TEXT, `tags` TEXT, `coverLarge` TEXT, `duration` INTEGER NOT NULL, `lyrics` TEXT, `mode` TEXT, `makeInstrumental` INTEGER NOT NULL, `type` INTEGER NOT NULL, `newFlag` INTEGER NOT NULL, `taskMode` TEXT, `prepares` TEXT, PRIMARY KEY(`fileId`))");
        old.execSQL("INSERT INTO SongInfo (collectType, fileId, sourceType, parentId, collected, rootId, size, title, version, duration, makeInstrumental, type, newFlag) VALUES (0, 7, 0, 0, 0, 0, 0, 'Old song', 0, 99, 0, 5, 0)");
        // setVersion writes the SQLite user version that Room compares with its own to pick
        // migrations; the file is closed so Room can open it itself.
        old.setVersion(4);
        old.close();

        AppDatabases.initDatabases(context);
        SongInfo back = onIo(() -> AppDatabases.getSongDatabase().songInfoDao().getSongInfo(7));
        assertEquals("Old song", back.title);
        // rateScore and lyricUrl are among the added columns: the migrated row gets 0 for the
        // number and null for the text.
        assertEquals(0, back.rateScore);
        assertNull(back.lyricUrl);
    }

    @Test
    public void linkFavoriteAndTemplateDatabasesOfVersionOneMigrateKeepingRows() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The three databases are first created at the current schema and given one row each; the
        // version-1 files are then made from them by dropping columns.
        AppDatabases.initDatabases(context);
        LinkAnalysisInfo link = new LinkAnalysisInfo();
        link.audioUrl = "http://127.0.0.1/a.mp3";
        link.linkType = "video";
        FavoriteSongInfo favorite = new FavoriteSongInfo();
        favorite.setFileId(8);
        favorite.setGenderType(2);
        QETemplateInfo template = new QETemplateInfo();
        template.templateCode = "0x42";
        template.groupCode = "g";
        template.rateScore = 4;
        onIo(() -> {
            AppDatabases.getLinkAnalysisDatabase().linkInfoDao().insertItem(link);
            AppDatabases.getFavoriteDatabase().favoriteInfoDao().insertFavoriteSong(favorite);
            AppDatabases.getTemplateDatabase().templateInfoDao().insertTemplate(template);
            return null;
        });
        // The Room handles are closed so the raw SQLiteDatabase below can alter the same files and
        // initDatabases can reopen them.
        AppDatabases.getLinkAnalysisDatabase().close();
        AppDatabases.getFavoriteDatabase().close();
        AppDatabases.getTemplateDatabase().close();
        // Each file as version 1 left it: without the columns that version 2 adds.
        String[][] files = {
                {"link_database", "LinkAnalysisInfo", "linkType"},
                {"favorite_database", "favoriteInfo", "image2SongUrl", "genderType", "lyrTimelineFileUrl"},
                {"template_database", "TemplateInfo", "rateScore", "lyrTimelineFileUrl"},
        };
        // Each row of files holds the file name, then the table name, then from index 2 the
        // columns to drop, which is why the inner loop starts at 2.
        for (String[] file : files) {
            SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath(file[0]).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            for (int i = 2; i < file.length; i++) {
                // DROP COLUMN discards the stored values too, so the genderType 2 and rateScore 4
                // written above are gone.
                old.execSQL("ALTER TABLE `" + file[1] + "` DROP COLUMN `" + file[i] + "`");
            }
            old.setVersion(1);
            old.close();
        }

        // Reopening migrates all three files from version 1: rows survive, but the re-added
        // columns read their defaults, linkType null instead of "video", genderType 0 instead of
        // 2, rateScore 0 instead of 4.
        AppDatabases.initDatabases(context);
        LinkAnalysisInfo linkBack = onIo(() -> AppDatabases.getLinkAnalysisDatabase().linkInfoDao().getLinkList().get(0));
        assertEquals("http://127.0.0.1/a.mp3", linkBack.audioUrl);
        assertNull(linkBack.linkType);
        FavoriteSongInfo favoriteBack = onIo(() -> AppDatabases.getFavoriteDatabase().favoriteInfoDao().getFavoriteInfo(8));
        assertEquals(0, favoriteBack.getGenderType());
        QETemplateInfo templateBack = onIo(() -> AppDatabases.getTemplateDatabase().templateInfoDao().getTemplate("0x42"));
        assertEquals("g", templateBack.groupCode);
        assertEquals(0, templateBack.rateScore);
    }

    @Test
    public void songDatabasesOfVersionsOneToThreeMigrateKeepingRows() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The columns each version lacks: version 2 added type, newFlag and makeInstrumental, 3
        // taskMode, 4 prepares.
        String[][] missing = {
                {"type", "newFlag", "makeInstrumental", "taskMode", "prepares"},
                {"taskMode", "prepares"},
                {"prepares"},
        };
        // Each pass builds a song_database at one older version, migrates it through initDatabases
        // and checks the row.
        for (int version = 1; version <= 3; version++) {
            StringBuilder columns = new StringBuilder("`fileId` INTEGER NOT NULL, `title` TEXT, `duration` INTEGER NOT NULL");
            for (String column : new String[]{"collectType", "sourceType", "collected", "version"}) {
                columns.append(", `").append(column).append("` INTEGER NOT NULL");
            }
            for (String column : new String[]{"parentId", "rootId", "size"}) {
                columns.append(", `").append(column).append("` REAL NOT NULL");
            }
            for (String column : new String[]{"relationCode", "collectTime", "extendInfo", "description", "downloadUrl",
                    "collectExtend", "cover", "createTime", "generateTime", "icon", "tags", "coverLarge", "lyrics", "mode"}) {
                columns.append(", `").append(column).append("` TEXT");
            }
            // missing is indexed from 0, so version 1 uses row 0; for version 2 the list is
            // taskMode and prepares, so type, newFlag and makeInstrumental are added but neither
            // TEXT column.
            java.util.List<String> lacks = java.util.Arrays.asList(missing[version - 1]);
            for (String column : new String[]{"type", "newFlag", "makeInstrumental"}) {
                if (!lacks.contains(column)) columns.append(", `").append(column).append("` INTEGER NOT NULL");
            }
            for (String column : new String[]{"taskMode", "prepares"}) {
                if (!lacks.contains(column)) columns.append(", `").append(column).append("` TEXT");
            }
            SQLiteDatabase old = context.openOrCreateDatabase("song_database", Context.MODE_PRIVATE, null);
            old.execSQL("CREATE TABLE `SongInfo` (" + columns + ", PRIMARY KEY(`fileId`))");
            String title = "Song of version " + version;
            // Only versions above 1 have type, newFlag and makeInstrumental, so those are filled,
            // with type 3, only then; the two placeholders take fileId 7 and the title.
            old.execSQL("INSERT INTO SongInfo (fileId, title, duration, collectType, sourceType, collected, version, parentId, rootId, size"
                    + (version > 1 ? ", type, newFlag, makeInstrumental" : "") + ") VALUES (?, ?, 99, 0, 0, 0, 0, 0, 0, 0"
                    + (version > 1 ? ", 3, 0, 0" : "") + ")", new Object[]{7, title});
            old.setVersion(version);
            old.close();

            AppDatabases.initDatabases(context);
            SongInfo back = onIo(() -> AppDatabases.getSongDatabase().songInfoDao().getSongInfo(7));
            assertEquals(title, back.title);
            // a song from before the type column is a song (5)
            assertEquals(version == 1 ? 5 : 3, back.type);
            assertEquals(0, back.rateScore);
            // The Room handle is closed before deleteDatabase, and the file must go, otherwise the
            // next pass's CREATE TABLE would meet the migrated table already there.
            AppDatabases.getSongDatabase().close();
            context.deleteDatabase("song_database");
        }
    }
}
