/*
 * Exports a one-clip video from a Robolectric test by first bringing up the app folders, engine,
 * project database and SDK work paths, then handing a storyboard to GalbeRioExporter. The export
 * reports through an ExportListener whose callbacks record a path or an error and release a
 * one-count latch, which the test thread polls. The test passes only when the reported path is an
 * existing file inside the configured export folder.
 */
package galberio;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.jallarix.sdk.IEditWorkpathConfigLister;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.export.ExportListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.EngineConfig;
import app.EngineFacade;
import app.database.AppDatabases;
import app.global.AppEnv;
import app.prefs.NotificationManagerHelper;
import host.AwaitKt;
import app.project.workspace.ProjectDbManager;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import workpath.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalbeRioExporterTest {

    @Test
    public void songVideoIsExportedToAFile() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // What BaseApplication sets up before anything exports: the app folders, the engine, the
        // project database and the SDK's work paths.
        AppEnv.INSTANCE.setApplication((Application) context);
        // Passes the same name that the engine config builder gets on the next line.
        NotificationManagerHelper.init(context, "rythmix", false);
        EngineFacade.init(context, new EngineConfig.EngineConfigBuilder("rythmix").build());
        AppDatabases.initDatabases(context);
        // Reads the engine's config, so EngineFacade.init must already have run.
        ProjectDbManager.getInstance().init(context, EngineFacade.getVcmConfig().getConfig(), () -> { });
        NotificationManagerHelper paths = NotificationManagerHelper.getInstance();
        // Each getter reads the helper's field at call time, so the SDK sees the folders that
        // NotificationManagerHelper.init set up.
        AppConfig.workpathConfig = new IEditWorkpathConfigLister() {
            public String getAppDataPath() { return paths.APP_DATA_PATH; }
            public String getPrivateRootPath() { return paths.APP_PRIVATE_ROOT_PATH; }
            public String getCachePath() { return paths.APP_CACHE_PATH; }
            public String getExportPath() { return paths.xyExportPath; }
            public String getMediaSavePath() { return paths.mediaSavePath; }
            public String getMediaStorageRelativePath() { return paths.mediaStorageRelativePath; }
            public String getAudioSavePath() { return paths.audioSavePath; }
        };
        QStoryboard storyboard = new QStoryboard();
        storyboard.init(EngineFacade.getQEngine(), null);
        QClip clip = new QClip();
        // The clip's source is a still image at a fixed device path.
        clip.init(EngineFacade.getQEngine(), new QMediaSource(QMediaSource.SOURCE_TYPE_FILE, false, "/sdcard/cover.png"));
        storyboard.insertClip(clip, 0);

        // With a count of one, whichever ending callback fires first releases the wait, and the
        // test thread reads the references only after that.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> written = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        // As VideoExportHelper starts it: an mp4 of the song's storyboard at 720x1280.
        new GalbeRioExporter().startExport("song", 0, 0, "song-1", 1, true, storyboard, null,
                new VeMSize(720, 1280), new ExportListener() {
                    public void onExportStart() { }
                    public void onExportCancel() { }
                    public void onExportProgress(float progress) { }
                    // Releases the wait without setting either reference, so the first assertion
                    // then fails with the message null.
                    public void f() { done.countDown(); }
                    public void onExportSuccess(String path) {
                        written.set(path);
                        done.countDown();
                    }
                    public void onExportFail(int code, String message) {
                        failed.set(code + " " + message);
                        done.countDown();
                    }
                });
        // the listener hears the export on the main thread
        AwaitKt.await("the export", 20_000, () -> done.getCount() == 0);
        // String.valueOf turns an unset failure into the text null, and a recorded failure shows
        // as its code and message.
        assertTrue(String.valueOf(failed.get()), written.get() != null && new File(written.get()).isFile());
        // Ties the output to the export path that workpathConfig hands out.
        assertTrue(written.get().startsWith(paths.xyExportPath));
    }
}
