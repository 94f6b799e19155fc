package host;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.QEWorkSpaceListener;
import com.dordeno.mobile.engine.project.ThemeType;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.QEEngineWorker;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import app.EngineConfig;
import app.EngineFacade;
import app.clip.operate.InsertClipOperate;
import app.global.AppEnv;
import app.project.workspace.ProjectWorkSpaces;
import app.project.workspace.StoryboardResult;
import jallarix.engine.storyboard.QStoryboard;

/**
 * A new project's workspace as the editor opens it (engine, player, clip list and engine worker).
 * Each operation is submitted, undone or redone through the worker and waited for. As a test's
 * rule it is closed after each test.
 */
public final class EditorWorkSpace extends ExternalResource {
    public final IQEWorkSpace workSpace;
    public final QEEngineWorker worker;
    public final IEngine engine;
    private final Application app;
    private final AtomicInteger done = new AtomicInteger();

    public EditorWorkSpace() {
        app = ApplicationProvider.getApplicationContext();
        AppEnv.INSTANCE.setApplication(app);
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        IQEWorkSpace[] opened = new IQEWorkSpace[1];
        ProjectWorkSpaces.openTheme(ThemeType.THEME, new QEWorkSpaceListener() {
            public void onWorkSpaceReady(IQEWorkSpace ws) { opened[0] = ws; }
            public void onStateChanged(StoryboardResult result) { }
        }, 0);
        workSpace = opened[0];
        worker = (QEEngineWorker) workSpace.getEngineWorker();
        engine = worker.engine;
        worker.addWorkListener(operate -> done.incrementAndGet());
    }

    public QStoryboard storyboard() {
        return workSpace.getStoryboard();
    }

    /** Submits the operation and waits until the worker has run it. */
    public <T extends BaseOperate> T run(T operate) {
        step(() -> workSpace.execute(operate));
        return operate;
    }

    /** Runs the operate, undoes and redoes it, reading the state back after each step. */
    public <T> void runUndoRedo(BaseOperate operate, Callable<T> read, T after, T before) throws Exception {
        run(operate);
        assertEquals(after, read.call());
        undo();
        assertEquals(before, read.call());
        redo();
        assertEquals(after, read.call());
    }

    public void undo() {
        step(() -> worker.undo(""));
    }

    public void redo() {
        step(() -> worker.redo(""));
    }

    private void step(Runnable action) {
        int before = done.get();
        action.run();
        // Swapping the storyboard (undo of a rebuild) recreates the player, which queues a seek:
        // the worker is idle once nothing ran or was queued over one more looper pass.
        int[] idle = {0};
        AwaitKt.await("the engine worker", 10_000, () -> {
            boolean quiet = done.get() > before && worker.executor.getQueue().isEmpty()
                    && worker.executor.getActiveCount() == 0;
            idle[0] = quiet ? idle[0] + 1 : 0;
            return idle[0] > 1;
        });
    }

    /** A small file in the app's cache (a picture by its name: 3 s on the timeline). */
    public File file(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Appends pictures to the timeline one by one, as the editor adds picked media. Clips inserted
     * in the same millisecond may draw the same id (IdGenerator: the time and a number from 11 to
     * 99), by which operations find them, so each is a step of its own (a step waits over looper
     * passes 20 ms apart). An insert beside other clips hands their attributes on through the
     * routes that the program set up.
     */
    public void addPictures(String... names) throws Exception {
        Routes.restart(app);
        for (String name : names) {
            ClipModelV2 clip = new ClipModelV2();
            clip.setFilePath(file(name).getPath());
            clip.setTimelineLength(3000);
            run(new InsertClipOperate(clips().size(), Collections.singletonList(clip), false, false, false));
        }
    }

    public List<ClipModelV2> clips() {
        return engine.getClipApi().getClipList();
    }

    /** Closes the workspace off the main thread: its worker waits for main-thread callbacks. */
    public void close() {
        Thread closer = new Thread(workSpace::destroy);
        closer.start();
        AwaitKt.await("the workspace to close", 10_000, () -> !closer.isAlive());
    }

    @Override
    protected void after() {
        close();
    }
}
