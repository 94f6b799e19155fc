/*
 * Exercises ProjectDbManager's project rows end to end: init, save, lookup by url and by id,
 * update, listing and removal. The engine facade, AppEnv and the app databases are set up before
 * the manager is initialised. After that, every database call goes through onIo to a single worker
 * thread, and its result is checked on the test thread.
 */
package app.project.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.valmenix.zoo.base.project.engine.QEDBProject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.EngineConfig;
import app.EngineFacade;
import app.database.AppDatabases;
import app.global.AppEnv;
import app.storage.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectDbManagerTest {
    // Room refuses queries on the main thread, so the queries run on a worker as in the app.
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        // Stops the worker so it does not outlive the test.
        io.shutdownNow();
    }

    private <T> T onIo(Callable<T> call) throws Exception {
        // get blocks until the call ends and rethrows its failure wrapped in an
        // ExecutionException, so a failing query fails the test.
        return io.submit(call).get();
    }

    @Test
    public void projectRowIsSavedFoundByUrlAndIdUpdatedAndRemoved() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppEnv.INSTANCE.setApplication((Application) context);
        EngineFacade.init(context, new EngineConfig.EngineConfigBuilder("rythmix").build());
        AppDatabases.initDatabases(context);
        StoragePaths paths = new StoragePaths();
        paths.init(context, "rythmix");
        AtomicBoolean ready = new AtomicBoolean();
        ProjectDbManager db = ProjectDbManager.getInstance();
        // The ready callback must have run by the time init returns, as the next assertion
        // requires.
        db.init(context, paths, () -> ready.set(true));
        assertTrue(ready.get());

        QEDBProject project = new QEDBProject();
        project.prj_url = "/projects/Project_1/Project_1.prj";
        project.title = "first";
        // saveProject returns the new row id and also writes it into project._id, as the following
        // line checks.
        long id = onIo(() -> db.saveProject(project));
        assertEquals(id, (long) project._id);

        assertEquals("first", onIo(() -> db.getProjectByUrl(project.prj_url)).title);
        // The exporter's project id is the project's url.
        assertNotNull(onIo(() -> db.getProject(project.prj_url)));
        // The long overload finds the same row by its id.
        assertEquals(project.prj_url, onIo(() -> db.getProject(id)).prj_url);

        project.title = "renamed";
        // A Callable must return a value, so calls that return nothing end with null.
        onIo(() -> {
            db.updateProject(project);
            return null;
        });
        // The update changed the existing row, so there is still a single row.
        assertEquals(1, (int) onIo(() -> db.queryAllProjects().size()));
        assertEquals("renamed", onIo(() -> db.queryProjectByUrl(project.prj_url)).title);

        onIo(() -> {
            db.removeProject(id);
            return null;
        });
        // After removal the id lookup gives null rather than throwing.
        assertNull(onIo(() -> db.getProject(id)));
    }
}
