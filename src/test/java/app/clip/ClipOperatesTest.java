package app.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.QEWorkSpaceListener;
import com.dordeno.mobile.engine.project.ThemeType;
import com.dordeno.mobile.engine.work.IEngineWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.EngineConfig;
import app.EngineFacade;
import app.clip.operate.InsertClipOperate;
import app.project.workspace.ProjectWorkSpaces;
import app.project.workspace.StoryboardResult;
import app.effect4.ClipUtilsKt;
import app.global.AppEnv;
import jallarix.engine.base.QRange;

/**
 * Clip operations as the editor submits them: to a new project's workspace and its engine worker,
 * with undo and redo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipOperatesTest {
    private IEngineWorker worker;
    private IQEWorkSpace workSpace;
    private File media;

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        AppEnv.INSTANCE.setApplication(app);
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        media = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A new project's workspace, as the editor opens it: player, clip list and worker.
        IQEWorkSpace[] opened = new IQEWorkSpace[1];
        ProjectWorkSpaces.openTheme(ThemeType.THEME, new QEWorkSpaceListener() {
            public void onWorkSpaceReady(IQEWorkSpace ws) { opened[0] = ws; }
            public void onStateChanged(StoryboardResult result) { }
        }, 0);
        workSpace = opened[0];
        worker = workSpace.getEngineWorker();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Closes the workspace off the main thread: its worker waits for main-thread callbacks. */
    private void close() throws InterruptedException {
        Thread closer = new Thread(workSpace::prepare);
        closer.start();
        await(() -> !closer.isAlive());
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
        workSpace.execute(new InsertClipOperate(0, clips, false, false, false));
        await(() -> workSpace.getStoryboard().getClipCount() == 1);
        // A picture gets the image duration as its trim length.
        assertEquals(3000, ((QRange) workSpace.getStoryboard().getClip(0).getProperty(12292)).get(1));

        worker.undo("");
        await(() -> workSpace.getStoryboard().getClipCount() == 0);

        worker.redo("");
        await(() -> workSpace.getStoryboard().getClipCount() == 1);
        close();
    }

    @Test
    public void missingFileIsNotAdded() throws Exception {
        List<ClipModelV2> clips = new ArrayList<>();
        clips.add(clipOf(new File(media.getParent(), "gone.png")));
        InsertClipOperate operate = new InsertClipOperate(0, clips, false, false, false);
        workSpace.execute(operate);
        await(operate::isApplied);
        assertEquals(0, workSpace.getStoryboard().getClipCount());
        assertEquals(2, ClipUtilsKt.insertClip(workSpace.getStoryboard(), clips.get(0), 0).code);
        close();
    }
}
