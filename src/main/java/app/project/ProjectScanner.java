/*
 * Finds project files on disk that the project database does not hold yet, loads them into it on a
 * background pool, and then tells an observer once. scan lists each subfolder's "name/name.prj"
 * under the project home, drops the paths already stored, and submits one ScanTask for each
 * remaining path to a ScanThreadPool. All of these tasks share one AtomicInteger counter. A task
 * saves the loaded project only if its duration and clip count are both non-zero, and the task
 * that brings the counter to zero calls notifyScanEnd. notifyScanEnd calls the observer and stores
 * a static flag so that later runs can see a scan has finished.
 */
package app.project;

import android.util.Log;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.project.db.ProjectScanObserver;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.EngineFacade;
import app.project.workspace.ProjectDbManager;
import project.util.ProjectManager;
import jallarix.engine.QEngine;

public class ProjectScanner {

    public static final String SCAN_KEY = "prj_scan";
    public static final String SCAN_TAG = "QEProjectScan";
    public IVivaSharedPref sharedPref;
    public QEngine engine = null;
    public ScanThreadPool executor;
    public ProjectScanObserver observer;
    /**
     * The flag is static and volatile, so a value set from a pool thread is seen by getScanned on
     * any thread and through any instance.
     */
    public static volatile boolean scanned = false;

    public ProjectScanner(IVivaSharedPref sharedPref, ProjectScanObserver observer) {
        executor = new ScanThreadPool();
        this.sharedPref = sharedPref;
        this.observer = observer;
        EngineFacade.createGlobalSeg();
        engine = EngineFacade.getQEngine();
        scanned = sharedPref.getBoolean(SCAN_KEY, false);
    }

    public void scan(ProjectDbManager repo, String projHome) {
        long start = System.currentTimeMillis();
        List<String> allPaths = findProjectFiles(projHome);
        List<QEDBProject> cachedProjects = repo.queryAllProjects();
        for (QEDBProject prj : cachedProjects) {
            // Removal uses String equality, so a stored prj_url must match the built path exactly
            // for that path to be skipped.
            allPaths.remove(prj.prj_url);
        }
        // When there is nothing new to load, the end is reported at once on the calling thread;
        // otherwise a pool thread reports it later.
        if (allPaths.size() == 0) {
            notifyScanEnd(observer);
            return;
        }
        // The counter starts at the number of tasks. For example, three paths give 3, and the
        // third decrement reaches 0 and triggers notifyScanEnd.
        final AtomicInteger remaining = new AtomicInteger(allPaths.size());
        for (String path : allPaths) {
            Log.d("QEProjectMgr", "scan prjFile gen=" + path);
            // only the task that finishes last reports the end of the scan
            ScanTask task = new ScanTask(repo, path, observer);
            task.remaining = remaining;
            executor.submit(task);
        }
        long end = System.currentTimeMillis();
        // The logged cost covers only listing and submitting, because the tasks run
        // asynchronously.
        Log.d("QEProjectMgr", "scan totalCount=" + allPaths.size() + ",cost " + (end - start) + "ms");
    }

    /**
     * With a null observer nothing is reported, and the scanned flag is neither set nor stored.
     */
    public final void notifyScanEnd(final ProjectScanObserver observer) {
        if (observer != null) {
            Log.d("QEProjectMgr", "scan end ProjectScanObserver onChange");
            observer.onScanComplete();
            scanned = true;
            sharedPref.setBoolean(SCAN_KEY, true);
        }
    }

    public static boolean getScanned() {
        return scanned;
    }

    /**
     * Looks only one level deep: a folder counts only if it holds a .prj file with its own name,
     * such as home/demo/demo.prj.
     */
    public final List<String> findProjectFiles(String path) {
        List<String> resultList = new ArrayList<>();
        File srcDir = new File(path);
        if (!srcDir.exists() && srcDir.isDirectory()) {
            return resultList;
        }
        File[] dirFiles = srcDir.listFiles();
        if (dirFiles == null) {
            return resultList;
        }
        for (File child : dirFiles) {
            if (child.exists() && child.isDirectory()) {
                File prjFile = new File(child.getPath() + File.separator + child.getName() + ".prj");
                if (prjFile.exists()) {
                    resultList.add(prjFile.getPath());
                }
            }
        }
        return resultList;
    }

    public class ScanTask implements Runnable {

        public String projectPath;
        public ProjectDbManager projectRepo;

        public ProjectScanObserver observer;

        public AtomicInteger remaining;

        public ScanTask(ProjectDbManager projectRepo, String projectPath,
                        ProjectScanObserver observer) {
            this.projectPath = projectPath;
            this.projectRepo = projectRepo;
            this.observer = observer;
        }

        @Override
        public void run() {
            QEDBProject prjItem = ProjectManager.loadProject(projectPath);
            // Projects that fail to load, or that have zero duration or zero clips, are not saved
            // but still count toward completion.
            if (prjItem != null && prjItem.duration != 0 && prjItem.clip_count != 0) {
                projectRepo.saveProject(prjItem);
            } else {
                new File(projectPath).getParent();
            }
            // Only the last task of a scan to finish reports.
            if (remaining.decrementAndGet() == 0) {
                finishScan(ProjectScanner.this, observer);
            }
        }
    }

    public static void finishScan(ProjectScanner scanner, ProjectScanObserver observer) {
        scanner.notifyScanEnd(observer);
    }

    /**
     * Replaces the observer for later scans; tasks already submitted keep the observer they were
     * given.
     */
    public void setObserver(ProjectScanObserver observer) {
        this.observer = observer;
    }

}
