/*
 * Starts the engine through EngineFacade with export and hardware codecs turned off, then opens
 * the project database on the storage configuration the facade reports. The built-in effects file
 * found under the aegroup path shows the engine's bundled archive was unpacked, and the final
 * assertion shows ProjectDbManager holds a config equal to the facade's.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.EngineConfig;
import app.EngineFacade;
import app.database.AppDatabases;
import app.global.AppEnv;
import app.project.workspace.ProjectDbManager;
import jallarix.engine.QEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineFacadeTest {
    @Test
    public void engineStartsWithItsUnpackedArchiveAndTheProjectDatabaseOpens() {
        Application app = ApplicationProvider.getApplicationContext();
        // The order of BaseApplication.initSdkClient: the facade first, then the project database
        // on the facade's storage paths.
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        QEngine engine = EngineFacade.getQEngine();
        assertNotNull(engine);
        assertTrue(EngineFacade.isFontEnabled());
        assertTrue(new File(EngineFacade.getVcmConfig().getAegroupPath(), "bifxsl/vtaefxbuildin.json").exists());

        // AppEnv receives the application and the databases open before ProjectDbManager.init,
        // which is given the facade's config and an empty callback.
        AppEnv.INSTANCE.setApplication(app);
        AppDatabases.initDatabases(app);
        ProjectDbManager.getInstance().init(app, EngineFacade.getVcmConfig().getConfig(), () -> { });
        assertNotNull(ProjectDbManager.getInstance().getProjectDao());
        assertEquals(EngineFacade.getVcmConfig().getConfig(), ProjectDbManager.getInstance().getConfig());
    }
}
