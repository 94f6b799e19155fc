package app.project.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.valmenix.zoo.base.project.engine.QEDBProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Executors;

import app.EngineConfig;
import app.EngineFacade;
import app.database.AppDatabases;
import app.project.workspace.StoryboardResult;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectStoreTest {

    @Test
    public void createdProjectIsSavedToItsFileAndLoadedBack() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        EngineFacade.init(context, new EngineConfig.EngineConfigBuilder("rythmix").withExportEnabled(false).build());
        AppDatabases.initDatabases(context);
        ProjectDbManager.getInstance().init(context, EngineFacade.getVcmConfig().getConfig(), () -> { });

        StoryboardResult created = ProjectStore.createStoryboard(EngineFacade.getQEngine());
        assertTrue(created.isSuccess());
        QClip clip = new QClip();
        clip.init(EngineFacade.getQEngine(), new QMediaSource(QMediaSource.SOURCE_TYPE_FILE, false, "/sdcard/a.mp4"));
        created.storyboard.insertClip(clip, 0);

        QEDBProject project = new QEDBProject();
        project.prj_url = new File(context.getFilesDir(), "projects/Project_1/Project_1.prj").getPath();
        // Room refuses the main thread: the row is written on a worker, as the app does.
        Executors.newSingleThreadExecutor().submit(() -> ProjectDbManager.getInstance().saveProject(project)).get();
        Executors.newSingleThreadExecutor().submit(() -> {
            ProjectStore.saveProject(project, created.storyboard, false, false, null);
            return null;
        }).get();
        assertTrue(new File(project.prj_url).isFile());
        assertEquals(1, project.clip_count);

        StoryboardResult loaded = ProjectStore.loadProject(EngineFacade.getQEngine(), project.prj_url);
        assertTrue(loaded.isSuccess());
        assertEquals(1, loaded.storyboard.getClipCount());
    }
}
