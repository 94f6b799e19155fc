package effect.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.QEEngineWorker;
import com.dordeno.mobile.engine.work.WorkSpaceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.EngineConfig;
import app.EngineFacade;
import app.effect4.EffectUtils;
import jallarix.engine.storyboard.QStoryboard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectJobsTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void addedMusicEffectIsUndoneAndRedoneThroughTheWorker() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        QStoryboard storyboard = new QStoryboard();
        storyboard.init(EngineFacade.getQEngine(), null);
        VeMSize previewSize = new VeMSize(720, 1280);
        IEngine engine = new IEngine() {
            public QStoryboard getStoryboard() { return storyboard; }
            public PlayerAPI getPlayerApi() { return null; }
            public ClipAPI getClipApi() { return null; }
            public FrameAPI getFrameApi() { return null; }
            public ThemeAPI getTheme() { return null; }
            public EffectAPI getEffectApi() { return null; }
            public VeMSize getPreviewSize() { return previewSize; }
            public VeMSize getDisplaySize() { return previewSize; }
            public VeMSize getEngineSize() { return previewSize; }
            public IQEWorkSpace getWorkSpace() { return null; }
        };
        AtomicInteger saves = new AtomicInteger();
        QEEngineWorker worker = new QEEngineWorker(engine);
        worker.setWorkSpaceApi(new WorkSpaceApi() {
            public boolean isValid() { return true; }
            public void setStoryboard(QStoryboard s) { }
            public void setSaveEnabled(boolean enabled) { }
            public void saveStoryboard(QStoryboard s, boolean async) { saves.incrementAndGet(); }
            public IQEWorkSpace getWorkSpace() { return null; }
            public void release() { }
        });

        File music = new File(app.getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(music)) {
            out.write(new byte[]{1, 2, 3});
        }
        EffectDataModel model = new EffectDataModel();
        model.groupId = 1;
        model.setEffectPath(music.getAbsolutePath());
        model.setDestVeRange(new VeRange(0, 1000));
        model.setSrcVeRange(new VeRange(0, 1000));
        model.audioInfo = new EffectAudioInfo();
        EffectAddOperate add = new EffectAddOperate(0, model, true);

        assertTrue(add.executeSimple(engine));
        assertEquals(1, EffectUtils.getStoryboardEffectCount(storyboard, 1));
        assertTrue(add.executeComplex(engine));
        assertEquals(0, EffectUtils.getStoryboardEffectCount(storyboard, 1));
        add = new EffectAddOperate(0, model, true);
        worker.submitOperate(add);
        // The worker inserts the effect before it sets its source: wait for both.
        await(() -> EffectUtils.getStoryboardEffectCount(storyboard, 1) == 1
                && music.getAbsolutePath().equals(EffectUtils.getMediaSourcePath(EffectUtils.getStoryboardEffect(storyboard, 1, 0))));

        worker.undo("");
        await(() -> EffectUtils.getStoryboardEffectCount(storyboard, 1) == 0);

        worker.redo("");
        // The redo's save comes after its main-thread callback, so the worker is idle for release.
        await(() -> EffectUtils.getStoryboardEffectCount(storyboard, 1) == 1 && saves.get() == 3);
        worker.release();
    }
}
