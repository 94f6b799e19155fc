package galberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.export.ExportListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.EngineFacade;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import workpath.AppConfig;

/** Runs in the manifest's Application, which sets up the engine, its project database and paths. */
@RunWith(RobolectricTestRunner.class)
public class GalbeRioExporterTest {

    @Test
    public void songVideoIsExportedToAFile() throws Exception {
        // The Application sets up the engine from a main-thread task.
        shadowOf(Looper.getMainLooper()).idle();
        QStoryboard storyboard = new QStoryboard();
        storyboard.init(EngineFacade.getQEngine(), null);
        QClip clip = new QClip();
        clip.init(EngineFacade.getQEngine(), new QMediaSource(QMediaSource.SOURCE_TYPE_FILE, false, "/sdcard/cover.png"));
        storyboard.insertClip(clip, 0);

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> written = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        // As VideoExportHelper starts it: an mp4 of the song's storyboard at 720x1280.
        new GalbeRioExporter().startExport("song", 0, 0, "song-1", 1, true, storyboard, null,
                new VeMSize(720, 1280), new ExportListener() {
                    public void b() { }
                    public void c() { }
                    public void d(float progress) { }
                    public void f() { done.countDown(); }
                    public void g(String path) {
                        written.set(path);
                        done.countDown();
                    }
                    public void h(int code, String message) {
                        failed.set(code + " " + message);
                        done.countDown();
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(String.valueOf(failed.get()), written.get() != null && new File(written.get()).isFile());
        assertTrue(written.get().startsWith(AppConfig.outputPath()));
    }
}
