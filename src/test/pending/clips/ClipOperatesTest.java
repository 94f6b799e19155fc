package app.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.QEEngineWorker;
import com.dordeno.mobile.engine.work.WorkSpaceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.EngineConfig;
import app.EngineFacade;
import app.clip.operate.InsertClipOperate;
import app.effect4.ClipUtilsKt;
import jallarix.engine.base.QRange;
import jallarix.engine.storyboard.QStoryboard;

/**
 * Clip operations as the editor submits them: through the engine worker on the engine stand-in,
 * with undo and redo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipOperatesTest {
    private QStoryboard storyboard;
    private QEEngineWorker worker;
    private IQEWorkSpace workSpace;
    private File media;

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        storyboard = new QStoryboard();
        storyboard.init(EngineFacade.getQEngine(), null);
        media = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(new byte[]{1, 2, 3});
        }
        IEngine engine = new IEngine() {
            public QStoryboard getStoryboard() { return storyboard; }
            public PlayerAPI getPlayerApi() { return null; }
            public ClipAPI getClipApi() { return null; }
            public FrameAPI getFrameApi() { return null; }
            public ThemeAPI getTheme() { return null; }
            public EffectAPI getEffectApi() { return null; }
            public VeMSize getPreviewSize() { return new VeMSize(720, 1280); }
            public VeMSize getDisplaySize() { return new VeMSize(720, 1280); }
            public VeMSize getEngineSize() { return new VeMSize(720, 1280); }
            public IQEWorkSpace getWorkSpace() { return null; }
        };
        worker = new QEEngineWorker(engine);
        // The workspace the insert asks to reload its clip list: a clip API that only reloads.
        ClipAPI clipApi = (ClipAPI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ClipAPI.class}, (proxy, method, args) -> null);
        workSpace = (IQEWorkSpace) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IQEWorkSpace.class},
                (proxy, method, args) -> "getClipApi".equals(method.getName()) ? clipApi : null);
        worker.setWorkSpaceApi(new WorkSpaceApi() {
            public boolean isValid() { return true; }
            // An undo that swaps storyboards hands the engine the restored one here.
            public void setStoryboard(QStoryboard s) { storyboard = s; }
            public void setSaveEnabled(boolean enabled) { }
            public void saveStoryboard(QStoryboard s, boolean async) { }
            public IQEWorkSpace getWorkSpace() { return workSpace; }
            public void release() { }
        });
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private ClipModelV2 clipOf(File file) {
        ClipModelV2 clip = new ClipModelV2();
        clip.setFilePath(file.getPath());
        clip.setTimelineLength(3000);
        return clip;
    }

    @Test
    public void addedClipIsUndoneAndRedone() throws Exception {
        List<ClipModelV2> clips = new ArrayList<>();
        clips.add(clipOf(media));
        worker.submitOperate(new InsertClipOperate(0, clips, false, false, false));
        await(() -> storyboard.getClipCount() == 1);
        // A picture gets the image duration as its trim length.
        assertEquals(3000, ((QRange) storyboard.getClip(0).getProperty(12292)).get(1));

        worker.undo("");
        await(() -> storyboard.getClipCount() == 0);

        worker.redo("");
        await(() -> storyboard.getClipCount() == 1);
        worker.release();
    }

    @Test
    public void missingFileIsNotAdded() throws Exception {
        List<ClipModelV2> clips = new ArrayList<>();
        clips.add(clipOf(new File(media.getParent(), "gone.png")));
        InsertClipOperate operate = new InsertClipOperate(0, clips, false, false, false);
        worker.submitOperate(operate);
        await(operate::isApplied);
        assertEquals(0, storyboard.getClipCount());
        assertEquals(2, ClipUtilsKt.insertClip(storyboard, clips.get(0), 0).code);
        worker.release();
    }
}
