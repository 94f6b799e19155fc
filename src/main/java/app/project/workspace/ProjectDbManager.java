package app.project.workspace;

import android.content.Context;

import com.dordeno.mobile.engine.project.db.ProjectScanObserver;
import com.dordeno.mobile.engine.project.db.QEProjectDao;
import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.util.List;

import app.project.ProjectMigrator;
import app.project.ProjectScanner;
import app.storage.StoragePaths;
import prefs.SharedPrefFactory;
import projectdb.ClipRefRepository;
import projectdb.ClipRepository;
import projectdb.ProjectDaoImpl;

/**
 * <p>
 * Holds the DAO instances of the engine project database:
 * <p>
 * - projectDao: DAO operation instance of the project table
 * <p>
 * - clipManager: DAO operation instance of the clip table
 * <p>
 * - clipRefManager: DAO operation instance of the clip reference table
 */
public class ProjectDbManager {

    /**
     * Volatile so other threads see the instance fully constructed once getInstance assigns it.
     */
    public static volatile ProjectDbManager instance;

    public static synchronized ProjectDbManager getInstance() {
        if (instance == null) {
            synchronized (ProjectDbManager.class) {
                if (instance == null) {
                    instance = new ProjectDbManager();
                }
            }
        }
        return instance;
    }

    public ClipRepository clipManager;
    public ClipRefRepository clipRefManager;
    public QEProjectDao projectDao;
    public StoragePaths config;

    /**
     * The getters return null until init runs. Calling init again replaces all three holders with
     * new instances.
     */
    public void init() {
        initDaos();
    }

    /**
     * Both release steps have empty bodies, so the DAO fields stay set after release.
     */
    public void release() {
        releaseClipManager();
        releaseClipRefManager();
    }

    /**
     * Opens the DAOs over the engine project database (AppDatabases must be open), moves flat
     * project files into folders of their own once, then scans the project root once for project
     * folders that have no row; the observer hears when that scan ends.
     */
    public void init(Context context, StoragePaths config, ProjectScanObserver observer) {
        this.config = config;
        init();
        IVivaSharedPref sharedPref = SharedPrefFactory.getSharedPref(context, ProjectScanner.SCAN_TAG);
        ProjectMigrator migrator = new ProjectMigrator(sharedPref);
        if (!migrator.getMigrated()) {
            migrator.migrate(config.getProjectRootPath());
        }
        ProjectScanner scanner = new ProjectScanner(sharedPref, observer);
        if (ProjectScanner.getScanned()) {
            scanner.notifyScanEnd(observer);
        } else {
            scanner.scan(this, config.getProjectRootPath());
        }
    }

    public StoragePaths getConfig() {
        return config;
    }

    public QEDBProject getProject(long id) {
        return projectDao.query(id);
    }

    /**
     * The exporter's project id is the project's url.
     */
    public QEDBProject getProject(String projectUrl) {
        return projectDao.query(projectUrl);
    }

    public QEDBProject getProjectByUrl(String projectUrl) {
        return projectDao.query(projectUrl);
    }

    public QEDBProject queryProjectByUrl(String projectUrl) {
        return projectDao.query(projectUrl);
    }

    public List<QEDBProject> queryAllProjects() {
        return projectDao.queryAll();
    }

    /**
     * Inserts or replaces the row; a new row's id is set on the project.
     */
    public long saveProject(QEDBProject project) {
        long id = projectDao.insert(project);
        project._id = id;
        return id;
    }

    public void updateProject(QEDBProject project) {
        saveProject(project);
    }

    public void removeProject(long id) {
        projectDao.deleteById(id);
    }

    public ClipRepository getClipManager() {
        return clipManager;
    }

    public ClipRefRepository getClipRefManager() {
        return clipRefManager;
    }

    public QEProjectDao getProjectDao() {
        return projectDao;
    }


    public final void initDaos() {
        projectDao = new ProjectDaoImpl();
        clipManager = new ClipRepository();
        clipRefManager = new ClipRefRepository();
    }

    public final void releaseClipManager() {

    }

    public final void releaseClipRefManager() {

    }
}
