package projectdb;

import com.dordeno.mobile.engine.project.db.QEProjectDao;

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
