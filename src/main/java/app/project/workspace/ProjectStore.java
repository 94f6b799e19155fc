/*
 * Creates engine storyboards and loads, saves and deletes projects, turning the engine's
 * asynchronous sessions into blocking calls. loadProject, loadProjectInfo and saveProject each
 * pass a listener that, on status 4, sets an AtomicBoolean and notifies it under its monitor. The
 * caller waits on the same monitor unless the flag is already set. Results and engine codes travel
 * back in a StoryboardResult or through a callback. After a save, ProjectSaveListener updates the
 * project row and may start a DuplicateTask. That task renders the cover through CoverHelper on a
 * copy of the storyboard.
 */
package app.project.workspace;

import android.text.TextUtils;
import android.util.Log;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.QEWorkSpaceSaveCallback;
import com.dordeno.mobile.engine.project.QProjectLoadListener;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.EngineFacade;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectAudioUtils;
import app.effect4.EffectKeyFrameInsertUtils;
import app.effect4.ThemeUtil;
import app.media3.FileSystemUtils;

import project.util.FileUtils;
import project.util.ProjectManager;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.QSessionState;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QProjectData;
import jallarix.engine.storyboard.QStoryboard;

public class ProjectStore {

    /**
     * When init fails, the result keeps a null storyboard with ERROR_PREPARE and the engine code.
     * Property 16405 is set to TRUE afterwards on both paths.
     */
    public static StoryboardResult createStoryboard(QEngine engine) {
        StoryboardResult result = new StoryboardResult();
        QStoryboard storyboard = new QStoryboard();
        int errorCode = storyboard.init(engine, null);
        if (errorCode == 0) {
            storyboard.setProperty(16405, EngineFacade.isExportEnabled());
            result.storyboard = storyboard;
        } else {
            result.clientErrorCode = StoryboardResult.ERROR_PREPARE;
            result.engineErrorCode = errorCode;
        }
        storyboard.setProperty(16405, Boolean.TRUE);
        return result;
    }

    /**
     * A storyboard created here is released with unInit on every failure path. On success it comes
     * back post-processed and owned by the caller.
     */
    public static StoryboardResult loadProject(QEngine qEngine, String projectFilePath) {
        StoryboardResult result = ProjectStore.createStoryboard(qEngine);
        if (!result.isSuccess()) {
            return result;
        }
        QStoryboard storyboard = result.storyboard;
        AtomicBoolean lock = new AtomicBoolean(false);
        int errorCode = storyboard.loadProject(projectFilePath, new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState qSessionState) {
                if (null == qSessionState) {
                    return 1044487;
                }
                // 9428997 only marks a missing template and 9428999 only sets valid. Neither is
                // stored as engineErrorCode, unlike any other non-zero code.
                if (9428997 == qSessionState.getErrorCode()) {
                    result.templateMissing = true;
                }

                if (9428999 == qSessionState.getErrorCode()) {
                    result.valid = true;
                }

                if (qSessionState.getErrorCode() != 0
                        && 9428997 != qSessionState.getErrorCode()
                        && 9428999 != qSessionState.getErrorCode()) {
                    result.engineErrorCode = qSessionState.getErrorCode();
                }

                // Status 4 ends the session. The flag is set under the lock, so a report that
                // comes before the wait below is not lost.
                if (4 == qSessionState.getStatus()) {
                    synchronized (lock) {
                        lock.notify();
                        lock.set(true);
                        Log.d("QEProjectMgr", "QEProjectEngine loadStoryBoard notify");
                    }
                }

                return 0;
            }
        });
        // If the engine refuses to start the load, the storyboard is released at once and
        // ERROR_EXPORT is reported with the engine code, without any wait.
        if (errorCode != 0) {
            result.clientErrorCode = StoryboardResult.ERROR_EXPORT;
            result.engineErrorCode = errorCode;
            storyboard.unInit();
            result.storyboard = null;
            return result;
        }
        // Blocks the calling thread until status 4. An interrupt only prints the trace, and the
        // method continues with whatever the listener recorded.
        synchronized (lock) {
            try {
                if (!lock.get()) {
                    Log.d("QEProjectMgr", "QEProjectEngine loadStoryBoard wait");
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Errors recorded by the listener release the storyboard before returning.
        if (!result.isSuccess()) {
            if (result.storyboard != null) {
                result.storyboard.unInit();
            }
            return result;
        }
        // Post-load normalization: trimmed ranges are reset, and the cover and back-cover clips
        // get the ids THEME_START and THEME_END when theirs are empty. Then clips are initialised,
        // the last transition is reset and transform effects are ensured.
        ClipUtilsKt.resetTrimmedRanges(storyboard);
        ClipUtilsKt.setClipIdIfEmpty(ThemeUtil.getCover(storyboard), "THEME_START");
        ClipUtilsKt.setClipIdIfEmpty(ThemeUtil.getBackCover(storyboard), "THEME_END");

        ClipUtilsKt.initClipsForStoryboard(storyboard);
        ClipUtilsKt.resetLastTransition(storyboard);
        ClipUtilsKt.ensureTransformEffects(storyboard);

        // Old super effects are removed, fixEffects runs for ten group values in this order, then
        // all effect layers are fixed and clip effects collected.
        EffectKeyFrameInsertUtils.removeOldSuperFx(storyboard);
        EffectAudioUtils.fixEffects(storyboard, 5);
        EffectAudioUtils.fixEffects(storyboard, -8);
        EffectAudioUtils.fixEffects(storyboard, -6);
        EffectAudioUtils.fixEffects(storyboard, -5);
        EffectAudioUtils.fixEffects(storyboard, 1);
        EffectAudioUtils.fixEffects(storyboard, 62);
        EffectAudioUtils.fixEffects(storyboard, 4);
        EffectAudioUtils.fixEffects(storyboard, 11);

        EffectAudioUtils.fixEffects(storyboard, 52);
        EffectAudioUtils.fixEffects(storyboard, 50);
        EffectAudioUtils.fixAllEffectLayers(storyboard);

        collectClipEffects(storyboard);
        return result;
    }

    /**
     * 读取工程属性，不返回storyboard。
     */
    public static void loadProjectInfo(QEngine qEngine, String projectFilePath, QProjectLoadListener callback) {
        // The storyboard here only serves to read project data. Once created, it is released on
        // every path, and callback.onLoadStart() reports any failure.
        StoryboardResult result = ProjectStore.createStoryboard(qEngine);
        if (!result.isSuccess()) {
            if (callback != null) {
                callback.onLoadStart();
            }
            return;
        }
        QStoryboard storyboard = result.storyboard;
        AtomicBoolean lock = new AtomicBoolean(false);

        QProjectData projectData = new QProjectData();
        int errorCode = storyboard.loadProjectData(projectFilePath, new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState qSessionState) {
                // A null state is answered with 1044487.
                if (null == qSessionState) {
                    return 1044487;
                }
                if (9428997 == qSessionState.getErrorCode()) {
                    result.templateMissing = true;
                }

                if (9428999 == qSessionState.getErrorCode()) {
                    result.valid = true;
                }

                if (qSessionState.getErrorCode() != 0
                        && 9428997 != qSessionState.getErrorCode()
                        && 9428999 != qSessionState.getErrorCode()) {
                    result.engineErrorCode = qSessionState.getErrorCode();
                }

                // The project data is copied before the lock is taken, so the waiting thread sees
                // these fields once it wakes and reacquires the monitor.
                if (4 == qSessionState.getStatus()) {
                    QProjectData data = storyboard.fetchProjectData();
                    projectData.mediaInfos = data.mediaInfos;
                    projectData.projectID = data.projectID;
                    projectData.templates = data.templates;
                    projectData.themeID = data.themeID;
                    synchronized (lock) {
                        lock.notify();
                        lock.set(true);
                        Log.d("QEProjectMgr", "QEProjectEngine loadStoryBoard notify");
                    }
                }

                return 0;
            }
        });
        if (errorCode != 0) {
            result.storyboard.unInit();
            if (callback != null) {
                callback.onLoadStart();
            }
            return;
        }
        synchronized (lock) {
            try {
                if (!lock.get()) {
                    Log.d("QEProjectMgr", "QEProjectEngine loadStoryBoard wait");
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The storyboard is released before the success check, so onLoaded receives only the
        // copied QProjectData.
        result.storyboard.unInit();
        if (!result.isSuccess()) {
            if (callback != null) {
                callback.onLoadStart();
            }
            return;
        }
        if (callback != null) {
            callback.onLoaded(projectData);
        }
    }

    /**
     * Wraps a caller's storyboard without checks; no error codes are set.
     */
    public static StoryboardResult wrapStoryboard(QStoryboard storyboard) {
        StoryboardResult result = new StoryboardResult();
        result.storyboard = storyboard;
        return result;
    }

    /**
     * Writes pi.prj_url and blocks until the save listener reports status 4, then releases the
     * storyboard, so the caller must not use it afterwards. callback.onError receives 1 for a null
     * storyboard, 2 for an empty one (released, not saved) and 3 when the engine rejects the save.
     */
    public static void saveProject(QEDBProject pi, QStoryboard storyboard, boolean forceGenerate, boolean needReload, QEWorkSpaceSaveCallback callback) {
        if (null == storyboard) {
            if (callback != null) {
                callback.onError(1);
            }
            return;
        }

        // Any Throwable raised inside is swallowed without a callback.
        try {
            AtomicBoolean lock = new AtomicBoolean(false);
            // Error 2 needs both zero clips and zero duration; either alone still saves.
            if (storyboard.getClipCount() == 0 && storyboard.getDuration() == 0) {
                storyboard.unInit();
                if (callback != null) {
                    callback.onError(2);
                }
                return;
            }

            pi.duration = storyboard.getDuration();
            pi.clip_count = storyboard.getClipCount();

            // modify_time takes callback.getSavePath() when a callback exists, else the current
            // date from ProjectManager.formatDate.
            if (callback != null) {
                pi.modify_time = callback.getSavePath();
            } else {
                pi.modify_time = ProjectManager.formatDate(new Date());
            }

            //计算工程的分辨率
            VeMSize size = ProjectManager.getStoryboardSize(storyboard);
            // A null size leaves the previous stream dimensions in place.
            if (size != null) {
                pi.streamWidth = size.width;
                pi.streamHeight = size.height;
            }
            String projectPath = new File(pi.prj_url).getParent();
            // ensureDirectory is called on the parent of pi.prj_url before the engine writes that
            // file.
            FileSystemUtils.ensureDirectory(projectPath);
            // saveProject's needReload flag reaches ProjectSaveListener as savedAs.
            int errorCode = storyboard.saveProject(pi.prj_url, new ProjectSaveListener(pi, needReload, storyboard, forceGenerate, lock, callback));
            if (errorCode != 0) {
                if (callback != null) {
                    callback.onError(3);
                }
                return;
            }
            synchronized (lock) {
                try {
                    if (!lock.get()) {
                        Log.d("QEProjectMgr", "QEProjectEngine saveProject wait");
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The storyboard is released only after the listener has finished, including any
            // duplicate it made for the cover thread.
            storyboard.unInit();
        } catch (Throwable e) {
        }
    }

    /**
     * Renders the cover on the calling thread; generateCover releases the storyboard.
     */
    public static void refreshCover(QEDBProject pi, QStoryboard storyboard, boolean forceGenerate) {
        CoverHelper.generateCover(pi, storyboard, forceGenerate);
    }

    /**
     * Saves with no callback, so modify_time gets the current date and errors go unreported.
     */
    public static void saveProjectQuietly(QEDBProject pi, QStoryboard storyboard, boolean forceGenerate, boolean needReload) {
        ProjectStore.saveProject(pi, storyboard, forceGenerate, needReload, null);
    }

    public static void deleteProject(QEDBProject project) {
        if (project == null) {
            return;
        }
        File file = new File(project.prj_url);
        String projectDir = file.getParent();
        // Needs both a parent directory and a database id. The database row is deleted before the
        // whole directory.
        if (TextUtils.isEmpty(projectDir) || project._id == null) {
            return;
        }
        long longValue = project._id == null ? 0L : project._id;
        ProjectDbManager.getInstance().getProjectDao().deleteById(longValue);
        FileUtils.deleteDirectory(projectDir);
    }

    public static void collectClipEffects(QStoryboard storyboard) {
        // groupMap is local and not returned; initThemeEffectGroups is called for five values in
        // this order with the shared map.
        LinkedHashMap<Integer, List<QEffect>> groupMap = new LinkedHashMap<>();
        EffectKeyFrameInsertUtils.initThemeEffectGroups(storyboard, 40, groupMap);
        EffectKeyFrameInsertUtils.initThemeEffectGroups(storyboard, 20, groupMap);
        EffectKeyFrameInsertUtils.initThemeEffectGroups(storyboard, 6, groupMap);
        EffectKeyFrameInsertUtils.initThemeEffectGroups(storyboard, 8, groupMap);
        EffectKeyFrameInsertUtils.initThemeEffectGroups(storyboard, 3, groupMap);
    }

    /**
     * Session listener for saveProject; savedAs carries saveProject's needReload flag.
     */
    static class ProjectSaveListener implements IQSessionStateListener {
        final QEDBProject pi;
        final boolean savedAs;
        final QStoryboard storyboard;
        final boolean forceGenerate;
        final AtomicBoolean lock;
        final QEWorkSpaceSaveCallback callback;

        ProjectSaveListener(QEDBProject pi, boolean savedAs, QStoryboard storyboard, boolean forceGenerate, AtomicBoolean lock, QEWorkSpaceSaveCallback callback) {
            this.pi = pi;
            this.savedAs = savedAs;
            this.storyboard = storyboard;
            this.forceGenerate = forceGenerate;
            this.lock = lock;
            this.callback = callback;
        }

        @Override
        public int onSessionStatus(QSessionState qSessionState) {
            if (qSessionState == null) {
                return 1044487;
            }
            // On status 4 the project row is updated first. With savedAs set, a duplicate of the
            // storyboard goes to a new thread for the cover, since saveProject releases the
            // original once its wait ends.
            if (4 == qSessionState.getStatus()) {
                ProjectDbManager.getInstance().updateProject(pi);
                if (savedAs) {
                    QStoryboard duplicate = new QStoryboard();
                    storyboard.duplicate(duplicate);
                    new Thread(new DuplicateTask(this, duplicate)).start();
                }
                // onComplete runs while the lock is held, so the waiting saver resumes only after
                // it returns.
                synchronized (lock) {
                    lock.notify();
                    lock.set(true);
                    if (callback != null) {
                        callback.onComplete();
                    }
                    Log.e("TestDataMigration : ", " DataMigrationDraftReplaceHelper modifyProjectSourcePath QEWorkSpaceHelper saveProject success");
                    Log.d("QEProjectMgr", "QEProjectEngine saveProject notify");
                }
            }
            return 0;
        }
    }

    /**
     * Runs generateCover on the duplicate, which generateCover releases when done.
     */
    static class DuplicateTask implements Runnable {
        final ProjectSaveListener owner;
        final QStoryboard storyboard;

        DuplicateTask(ProjectSaveListener owner, QStoryboard storyboard) {
            this.owner = owner;
            this.storyboard = storyboard;
        }

        @Override
        public void run() {
            CoverHelper.generateCover(owner.pi, storyboard, owner.forceGenerate);
        }
    }

}
