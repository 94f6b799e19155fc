/*
 * Tests how ProjectStore, ProjectWorkSpaces and ProjectDbManager keep a project's file on disk and
 * its database row together. The cases cover saving and loading a storyboard file, opening a saved
 * project in a workspace, deleting a workspace, and the start-up scan. That scan moves flat
 * project files into their own folders and adds rows for project folders that lack one. Each case
 * calls openEngine first and builds storyboards from one clip trimmed to 3000 ms. Row writes run
 * on a worker thread because Room rejects main-thread queries.
 */
package app.project.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.QEWorkSpaceListener;
import com.dordeno.mobile.engine.project.ThemeType;
import com.dordeno.mobile.engine.project.slide.QESlideWorkSpaceListener;
import com.valmenix.zoo.base.project.engine.QEDBProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.EngineConfig;
import app.EngineFacade;
import app.database.AppDatabases;
import app.global.AppEnv;
import host.AwaitKt;
import host.EditorWorkSpace;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import slideshow2.SlideShowResult;
import slideshow2.SlideWorkSpace;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectStoreTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The engine and its project database, as BaseApplication opens them (DAOs only). */
    private void openEngine() {
        EngineFacade.init(context, new EngineConfig.EngineConfigBuilder("rythmix").withExportEnabled(false).build());
        AppEnv.INSTANCE.setApplication((Application) context);
        AppDatabases.initDatabases(context);
        ProjectDbManager.getInstance().init();
    }

    /** A storyboard holding one 3 s clip. */
    private static QStoryboard storyboardWithAClip() {
        // createStoryboard returns a result object; only its storyboard is used here.
        QStoryboard storyboard = ProjectStore.createStoryboard(EngineFacade.getQEngine()).storyboard;
        QClip clip = new QClip();
        clip.init(EngineFacade.getQEngine(), new QMediaSource(QMediaSource.SOURCE_TYPE_FILE, false, "/sdcard/a.mp4"));
        // The trim range sets the clip's length: 0 to 3000 gives the 3000 ms duration asserted
        // later.
        clip.setProperty(QClip.PROP_TRIM_RANGE, new QRange(0, 3000));
        storyboard.insertClip(clip, 0);
        return storyboard;
    }

    @Test
    public void createdProjectIsSavedToItsFileAndLoadedBack() throws Exception {
        openEngine();
        QStoryboard storyboard = storyboardWithAClip();

        QEDBProject project = new QEDBProject();
        // Each project lives in a folder named like its file, name/name.prj.
        project.prj_url = new File(context.getFilesDir(), "projects/Project_1/Project_1.prj").getPath();
        // Room refuses the main thread: the row is written on a worker, as the app does.
        Executors.newSingleThreadExecutor().submit(() -> ProjectDbManager.getInstance().saveProject(project)).get();
        // Saving the file also fills clip_count from the storyboard, here 1.
        Executors.newSingleThreadExecutor().submit(() -> {
            ProjectStore.saveProject(project, storyboard, false, false, null);
            return null;
        }).get();
        assertTrue(new File(project.prj_url).isFile());
        assertEquals(1, project.clip_count);

        // Loads the storyboard back from the file alone, through the engine.
        StoryboardResult loaded = ProjectStore.loadProject(EngineFacade.getQEngine(), project.prj_url);
        assertTrue(loaded.isSuccess());
        assertEquals(1, loaded.storyboard.getClipCount());
    }

    /** Saves the storyboard as a project with its row, as the autosave does. */
    private QEDBProject saved(String name, QStoryboard storyboard) throws Exception {
        QEDBProject project = new QEDBProject();
        project.prj_url = new File(context.getFilesDir(), "projects/" + name + "/" + name + ".prj").getPath();
        // The row is saved before the file, within one worker task, which get waits for.
        Executors.newSingleThreadExecutor().submit(() -> {
            ProjectDbManager.getInstance().saveProject(project);
            ProjectStore.saveProject(project, storyboard, false, false, null);
            return null;
        }).get();
        return project;
    }

    /** A saved project opens in a workspace; one that has no length is dropped with its row. */
    @Test
    public void aSavedProjectOpensInAWorkSpaceAndOneWithNoLengthIsDropped() throws Exception {
        openEngine();
        QEDBProject project = saved("Project_2", storyboardWithAClip());
        QStoryboard noLength = storyboardWithAClip();
        // A zero-length trim leaves this storyboard with no duration.
        noLength.getClip(0).setProperty(QClip.PROP_TRIM_RANGE, new QRange(0, 0));
        QEDBProject empty = saved("Project_3", noLength);
        // One-element arrays let the anonymous listener hand values back, since it can only
        // capture effectively final locals.
        IQEWorkSpace[] opened = new IQEWorkSpace[1];
        StoryboardResult[] failed = new StoryboardResult[1];
        QEWorkSpaceListener listener = new QEWorkSpaceListener() {
            public void onWorkSpaceReady(IQEWorkSpace ws) { opened[0] = ws; }
            public void onStateChanged(StoryboardResult result) { failed[0] = result; }
        };

        // The workspace must reach the listener before openProject returns, because it is read
        // right away.
        ProjectWorkSpaces.openProject(project, listener);
        assertEquals(1, opened[0].getStoryboard().getClipCount());
        assertEquals(3000, opened[0].getStoryboard().getDuration());

        ProjectWorkSpaces.openProject(empty, listener);
        // A project with no length is reported as ERROR_CANCELLED, and its row is removed as well.
        assertEquals(StoryboardResult.ERROR_CANCELLED, failed[0].clientErrorCode);
        assertNull(ProjectDbManager.getInstance().getProject(empty._id));
    }

    @Test
    public void deletingAWorkSpaceTakesItsProjectRowAndFolder() throws Exception {
        openEngine();
        EditorWorkSpace editor = new EditorWorkSpace();
        editor.addPictures("a.jpg");
        // the autosave writes the project file and its row
        AwaitKt.await("the autosave", 10_000, () -> ProjectDbManager.getInstance().queryAllProjects().size() == 1);
        // saves already on their way (150 ms apart at most) have written
        Thread.sleep(500);
        // The await left exactly one row, so index 0 is the autosaved project.
        QEDBProject saved = ProjectDbManager.getInstance().queryAllProjects().get(0);
        // The folder holding the project file, which deletion must remove together with the row.
        File folder = new File(saved.prj_url).getParentFile();
        assertTrue(new File(saved.prj_url).isFile());

        // Deletion is expected to finish before it returns, since the asserts follow immediately.
        editor.workSpace.deleteProject();

        assertNull(ProjectDbManager.getInstance().getProject(saved._id));
        assertFalse(folder.exists());
    }

    /**
     * At the start, a project file left flat in the project root moves into its own folder, and
     * project folders the database has no row for (a plain and a slideshow project) are recorded.
     */
    @Test
    public void theStartMovesFlatProjectsIntoFoldersAndRecordsProjectsWithoutARow() throws Exception {
        openEngine();
        // Paths below join root directly with file names, so root is expected to end in a
        // separator.
        String root = EngineFacade.getVcmConfig().getProjectRootDir();
        QEDBProject flat = new QEDBProject();
        // A project file directly in the root, the flat layout that the scan moves.
        flat.prj_url = root + "old.prj";
        ProjectStore.saveProject(flat, storyboardWithAClip(), false, false, null);
        // A sibling file with the same base name, expected to move along into old/.
        assertTrue(new File(root + "old.jpg").createNewFile());
        SlideWorkSpace[] slide = new SlideWorkSpace[1];
        // slide[0] is read right after create, so onSlideSelected must run before create returns.
        SlideWorkSpace.create(ThemeType.STORY_THEME, new QESlideWorkSpaceListener() {
            public void onSlideUpdated(SlideShowResult result) { }
            public void onSlideSelected(SlideWorkSpace workSpace) { slide[0] = workSpace; }
        });
        QClip picture = storyboardWithAClip().getClip(0);
        slide[0].slideShowSession.GetStoryboard().insertClip(picture, 0);
        slide[0].save();
        // The slideshow's path as written by save, used below to find its new row.
        String slidePath = slide[0].getProjectPath();
        // the database lost both rows
        for (QEDBProject row : ProjectDbManager.getInstance().queryAllProjects()) {
            ProjectDbManager.getInstance().removeProject(row._id);
        }

        AtomicBoolean scanned = new AtomicBoolean();
        // This init runs the scan; the await needs both the callback and both rows, so the asserts
        // see the finished scan.
        ProjectDbManager.getInstance().init(context, EngineFacade.getVcmConfig().getConfig(), () -> scanned.set(true));
        AwaitKt.await("the scan", 10_000, () -> scanned.get()
                && ProjectDbManager.getInstance().getProjectByUrl(root + "old/old.prj") != null
                && ProjectDbManager.getInstance().getProjectByUrl(slidePath) != null);

        assertFalse(new File(root + "old.prj").exists());
        assertTrue(new File(root + "old/old.jpg").isFile());
        QEDBProject moved = ProjectDbManager.getInstance().getProjectByUrl(root + "old/old.prj");
        // The recorded row takes its clip count and duration from the moved file: one clip of 3000
        // ms.
        assertEquals(1, moved.clip_count);
        assertEquals(3000, moved.duration);
        QEDBProject slideshow = ProjectDbManager.getInstance().getProjectByUrl(slidePath);
        // A slideshow row records its theme by the theme's code.
        assertEquals(ThemeType.STORY_THEME.code, slideshow.theme_type);
        assertEquals(1, slideshow.clip_count);
    }
}
