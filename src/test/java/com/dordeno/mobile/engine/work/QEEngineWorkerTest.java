package com.dordeno.mobile.engine.work;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.EngineConfig;
import app.EngineFacade;
import app.clip.operate.ClipToggleOperate;
import engine.clip.ClipManager;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QEEngineWorkerTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The worker waits for its main-thread callbacks, so the main looper is run here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Object trackFlag(QStoryboard storyboard) {
        return storyboard.getClip(0).getProperty(12349);
    }

    @Test
    public void clipOperationIsDoneUndoneRedoneAndSaved() throws Exception {
        EngineFacade.init(ApplicationProvider.getApplicationContext(),
                new EngineConfig.EngineConfigBuilder("rythmix").withExportEnabled(false).build());
        QStoryboard storyboard = new QStoryboard();
        storyboard.init(EngineFacade.getQEngine(), null);
        QClip clip = new QClip();
        clip.init(EngineFacade.getQEngine(), new QMediaSource(QMediaSource.SOURCE_TYPE_FILE, false, "/sdcard/a.mp4"));
        storyboard.insertClip(clip, 0);

        // The engine view the workspace hands its worker: storyboard and clip list.
        IEngine[] engine = new IEngine[1];
        ClipAPI[] clipApi = new ClipAPI[1];
        engine[0] = new IEngine() {
            public QStoryboard getStoryboard() { return storyboard; }
            public PlayerAPI getPlayerApi() { return null; }
            public ClipAPI getClipApi() { return clipApi[0]; }
            public FrameAPI getFrameApi() { return null; }
            public ThemeAPI getTheme() { return null; }
            public EffectAPI getEffectApi() { return null; }
            public VeMSize getPreviewSize() { return null; }
            public VeMSize getDisplaySize() { return null; }
            public VeMSize getEngineSize() { return null; }
            public IQEWorkSpace getWorkSpace() { return null; }
        };
        clipApi[0] = new ClipManager(engine[0]);
        AtomicInteger saves = new AtomicInteger();
        QEEngineWorker worker = new QEEngineWorker(engine[0]);
        worker.setWorkSpaceApi(new WorkSpaceApi() {
            public boolean isValid() { return true; }
            public void setStoryboard(QStoryboard s) { }
            public void setSaveEnabled(boolean enabled) { }
            public void saveStoryboard(QStoryboard s, boolean async) { saves.incrementAndGet(); }
            public IQEWorkSpace getWorkSpace() { return null; }
            public void release() { }
        });

        worker.submitOperate(new ClipToggleOperate(0, false, 0));
        await(() -> Boolean.FALSE.equals(trackFlag(storyboard)) && saves.get() == 1);

        worker.undo("");
        await(() -> Boolean.TRUE.equals(trackFlag(storyboard)));
        worker.redo("");
        // Undo and redo each save the project too.
        await(() -> Boolean.FALSE.equals(trackFlag(storyboard)) && saves.get() == 3);
        worker.release();
    }
}
