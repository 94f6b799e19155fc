/*
 * Builds one Room database per data store and keeps each in a public static field, which the
 * getters below simply return. initDatabases must run once with a Context before any getter or
 * field is read, since until then every field is null. The template, song, link analysis and
 * favorite databases are given upgrade steps from DatabaseMigrations; the credit, music, voice,
 * project and engine databases are built without any.
 */
package app.database;

import android.content.Context;

import androidx.room.Room;

import com.valmenix.zoo.base.project.db.ProjectDataBase;
import com.valmenix.zoo.base.project.engine.EngineProjectDataBase;
import com.valmenix.zoo.base.template.db.CreditDataBase;
import com.valmenix.zoo.base.template.db.FavoriteDataBase;
import com.valmenix.zoo.base.template.db.LinkAnalysisDataBase;
import com.valmenix.zoo.base.template.db.MusicDatabase;
import com.valmenix.zoo.base.template.db.SongDataBase;
import com.valmenix.zoo.base.template.db.TemplateDataBase;
import com.valmenix.zoo.base.template.db.VoiceDataBase;

public class AppDatabases {
    public static TemplateDataBase templateDatabase;
    public static SongDataBase songDatabase;
    public static CreditDataBase creditDatabase;
    public static MusicDatabase musicDatabase;
    public static VoiceDataBase voiceDatabase;
    public static LinkAnalysisDataBase linkAnalysisDatabase;
    public static ProjectDataBase projectDatabase;
    public static EngineProjectDataBase engineProjectDatabase;
    public static FavoriteDataBase favoriteDatabase;


    /**
     * Each string is the file name Room opens in the app's database directory, so changing one
     * starts a new, empty database rather than renaming the old file. build() only configures the
     * instance; the file is opened, and migrations run, on first use.
     */
    public static void initDatabases(Context context) {
        templateDatabase = Room.databaseBuilder(context, TemplateDataBase.class, "template_database")
                .addMigrations(DatabaseMigrations.templateMigration1To2).build();

        // Only direct steps to version 5 are registered, so a song database stored at version 1,
        // 2, 3 or 4 upgrades in a single migration; a version 3 database, for example, runs
        // songMigration3To5.
        songDatabase = Room.databaseBuilder(context, SongDataBase.class, "song_database")
                .addMigrations(DatabaseMigrations.songMigration1To5, DatabaseMigrations.songMigration2To5, DatabaseMigrations.songMigration3To5,DatabaseMigrations.songMigration4To5).build();
        // These builders add no migrations and no destructive fallback, so raising the schema
        // version of one of these databases without adding a migration makes Room fail when it
        // opens the file.
        creditDatabase = Room.databaseBuilder(context, CreditDataBase.class, "credit_database").build();
        musicDatabase = Room.databaseBuilder(context, MusicDatabase.class, "music_database").build();
        voiceDatabase = Room.databaseBuilder(context, VoiceDataBase.class, "voice_database").build();
        linkAnalysisDatabase = Room.databaseBuilder(context, LinkAnalysisDataBase.class, "link_database").addMigrations(DatabaseMigrations.linkAnalysisMigration1To2).build();
        projectDatabase = Room.databaseBuilder(context, ProjectDataBase.class, "project_database").build();
        // The engine's project rows are read where the engine works, the main thread among them
        // (an export looks its project up there).
        engineProjectDatabase = Room.databaseBuilder(context, EngineProjectDataBase.class, "engine_database").allowMainThreadQueries().build();
        favoriteDatabase = Room.databaseBuilder(context, FavoriteDataBase.class, "favorite_database").addMigrations(DatabaseMigrations.favoriteMigration1To2).build();
    }

    /**
     * Returns null if initDatabases has not been called yet.
     */
    public static TemplateDataBase getTemplateDatabase() {
        return templateDatabase;
    }

    public static SongDataBase getSongDatabase() {
        return songDatabase;
    }

    public static CreditDataBase getCreditDatabase() {
        return creditDatabase;
    }

    public static MusicDatabase getMusicDatabase() {
        return musicDatabase;
    }

    public static VoiceDataBase getVoiceDatabase() {
        return voiceDatabase;
    }

    public static LinkAnalysisDataBase getLinkAnalysisDatabase() {
        return linkAnalysisDatabase;
    }

    public static ProjectDataBase getProjectDatabase() {
        return projectDatabase;
    }

    public static EngineProjectDataBase getEngineProjectDatabase() {
        return engineProjectDatabase;
    }

    public static FavoriteDataBase getFavoriteDatabase() {
        return favoriteDatabase;
    }
}
