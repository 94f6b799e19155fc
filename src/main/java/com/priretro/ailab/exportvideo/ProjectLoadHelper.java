/*
 * Opens a theme workspace through ProjectWorkSpaces and passes its lifecycle on to registered
 * ProjectLoadListener observers and to the Req host. loadProject releases any previous workspace,
 * notifying observers, and then opens a new one that reports back through streamWorkSpaceListener.
 * On ready, observers are first attached, then told the workspace is ready. When projectId is
 * empty, a clip is built from a cached background image and the song's duration and inserted, and
 * operateObserver then fires ready again and requests the editor intent. Engine queue counts reach
 * the Req on the main thread through a worker that release() disposes.
 */
package com.priretro.ailab.exportvideo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.EngineFacade;
import app.global.AppEnv;

import com.priretro.ailab.water.WaterMarkHelp;
import com.valmenix.module_edit.R;
import com.valmenix.zoo.base.bean.EditorIntentInfo;
import com.valmenix.zoo.base.template.db.SongInfo;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.QEWorkSpaceListener;
import com.dordeno.mobile.engine.project.observer.BaseObserver;
import com.dordeno.mobile.engine.project.player.SizeListener;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IDequeCountListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import app.project.workspace.ProjectWorkSpaces;
import app.project.workspace.StoryboardResult;
import com.dordeno.mobile.engine.project.ThemeType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

import app.clip.operate.InsertClipOperate;

import app.project.ProjectLoadListener;
import app.player.observer.ObserverRegistry;

public class ProjectLoadHelper {

    public static final String LOG_TAG = "EngineController";
    public ObserverRegistry<ProjectLoadListener> observers = new ObserverRegistry<ProjectLoadListener>();
    public ObserverRegistry<ProjectLoadListener> pendingObservers = new ObserverRegistry<ProjectLoadListener>();
    /**
     * Set true by loadProject and false when the workspace is ready or reports a state change.
     */
    public volatile boolean loading = false;
    public String projectId;
    public String projectUrl;
    public IQEWorkSpace workSpace;
    public SizeListener sizeListener;
    public Req req;

    public QEWorkSpaceListener streamWorkSpaceListener = new QEWorkSpaceListener() {
        @Override
        public void onStateChanged(StoryboardResult code) {
            // Every state change is treated as a load failure, whatever the code: both flags are
            // cleared and onLoadError is called.
            loaded = false;
            loading = false;
            if (req != null) {
                req.onLoadError();
            }
        }

        @Override
        public void onWorkSpaceReady(IQEWorkSpace qeWorkSpace) {
            Log.d(LOG_TAG, "------ProjectReady------");
            // A null workspace returns here, so loading stays true and no observer or Req callback
            // runs.
            if (qeWorkSpace == null) {
                return;
            }
            boolean onProjectCreated = false;

            loading = false;
            workSpace = qeWorkSpace;
            projectUrl = workSpace.getProjectUrl();

            // Every observer gets attached before any gets ready.
            for (ProjectLoadListener observer : observers.getObservers()) {
                observer.onWorkSpaceAttached(workSpace);
            }

            if (TextUtils.isEmpty(projectId)) {
                //执行一系列的新建任务
                workSpace.addOb(operateObserver);
                // In this branch, observers get ready now and get it again if the finished
                // operation is a BaseClipOperate.
                notifyWorkSpaceReady();
                //添加画布的操作
                addClipFromSong(req.getSongInfo());//添加新的任务
                onProjectCreated = true;
            } else {
                //不需要新建的话就正常后续流程走就OK
                notifyWorkSpaceReady();
            }

            //通知外部
            if (req != null) {
                req.onProjectCreated(onProjectCreated);
            }

            // Drops any queued engine work, then routes queue count changes to dequeCountListener.
            if (workSpace.getEngineWorker() != null){

                workSpace.getEngineWorker().clearQueue();
                workSpace.getEngineWorker().setDequeCountListener(dequeCountListener);
            }
        }
    };

    /**
     * loaded is set before notifying, so later addObserver calls replay ready with this workspace.
     */
    public final void notifyWorkSpaceReady() {
        loaded = true;
        for (ProjectLoadListener observer : observers.getObservers()) {
            observer.onWorkSpaceReady(workSpace);
        }
    }
    public final IDequeCountListener dequeCountListener = new IDequeCountListener() {
        @Override
        public void onWorkChanged(String stackKey) {
            // The stack key becomes the URL that bindPendingUrl and unbindPendingUrl pass to the
            // engine worker.
            pendingUrl = stackKey;
        }

        // Counts are forwarded only while the Req has a player view helper and are otherwise
        // dropped. For example, waitCount 2 and runningCount 0 report loading true and project
        // ready false.
        private void updateCounts(int waitCount, int runningCount) {
            if (req != null && req.getPlayerViewHelper() != null) {
                req.onLoadingChanged(waitCount > 0);
                req.onProjectReady(runningCount > 0);
            }
        }

        @Override
        public void onCountChanged(int waitCount, int runningCount) {
            // The callbacks are posted to the main thread through one worker, which is kept in
            // disposables, so release() cancels any update that has not yet run.
            countUpdates.schedule(() -> updateCounts(waitCount, runningCount));
        }
    };
    public volatile String pendingUrl = null;
    public static final String EXIST_URL = "exist_url";

    public boolean loaded;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Added to disposables in the constructor.
     */
    private final Scheduler.Worker countUpdates = AndroidSchedulers.mainThread().createWorker();
    public BaseObserver operateObserver = new BaseObserver() {
        @Override
        public void onOperate(BaseOperate operation) {
            // Only clip operations fire ready again and request the editor intent.
            if (operation instanceof BaseClipOperate) {
                Log.d(LOG_TAG, "ProjectReady after add");
                notifyWorkSpaceReady();
                requestEditorIntent();
            }
            // Removes itself after the first operation of any type, so only that one operation can
            // trigger ready.
            workSpace.removeOb(operateObserver);
        }
    };

    public interface Req {

        void onLoadError();

        SongInfo getSongInfo();

        void onProjectReady(Boolean ready);

        void onRelease();

        void onLoadStart();

        EditorIntentInfo getEditorIntent();

        void onLoadingChanged(Boolean loading);

        void onProjectCreated(boolean created);

        PlayerViewHelper getPlayerViewHelper();

    }

    public final void requestEditorIntent() {
        if (req == null) {
            return;
        }
        req.getEditorIntent();
    }

    public final void addClipFromSong(SongInfo songInfo) {
        // The drawable is cached as clip_bg.png, and the returned path becomes the clip's file.
        String watermarkFilePath = WaterMarkHelp.cacheWatermarkFromResource(R.drawable.edit_icon_video_bg, "clip_bg.png", AppEnv.INSTANCE.getRequiredApplication().getResources());
        List<ClipModelV2> list = new ArrayList<>();
        ClipModelV2 mode = new ClipModelV2();
        mode.setFilePath(watermarkFilePath);
        // Marks the clip as a still picture rather than a video.
        mode.setVideo(false);
        mode.setSrcStart(0);
        // The duration is truncated to int. The same value goes to the source length and the length
        // on the timeline (the picture's duration), while the source and trim starts get zero.
        mode.setSrcLength((int) songInfo.duration);

        mode.setTrimStart(0);
        mode.setTimelineLength((int)songInfo.duration);
        list.add(mode);
        InsertClipOperate operate = new InsertClipOperate(0, list, false, false, false);
        workSpace.execute(operate);
    }


    public ProjectLoadHelper(Req req) {
        this.req = req;
        // Disposing disposables in release() also disposes this worker, so count updates scheduled
        // on it after that are not run.
        disposables.add(countUpdates);
    }

    /**
     * A late observer gets ready at once if a workspace has already loaded.
     */
    public void addObserver(ProjectLoadListener observer) {
        observers.registerObserver(observer);
        if (loaded) {
            observer.onWorkSpaceReady(workSpace);
        }
    }

    public void loadProject(boolean isReStart) {
        Log.d("projecttrack", "start loadPrj:" + projectUrl);
        loading = true;
        if (workSpace != null) {
            Log.d(LOG_TAG, "------loadProject release old------");
            // loaded is cleared before the old workspace is released, so an observer added now is
            // not given the stale workspace.
            loaded = false;
            for (ProjectLoadListener listener : observers.getObservers()) {
                listener.onWorkSpaceReleased(true);
            }
            workSpace.release();
            workSpace = null;
        }

        // Returning here leaves loading true and workSpace null, and the Req gets no callback.
        if (!EngineFacade.isFontEnabled()){
            return;
        }

        // The result arrives through streamWorkSpaceListener.
        ProjectWorkSpaces.openThemeWithFlag(ThemeType.THEME, streamWorkSpaceListener, 20, isReStart);
    }
    /**
     * Needs a ready workspace with an engine worker. Opens the backup stack named by the current
     * pendingUrl.
     */
    public void bindPendingUrl() {
        // pendingUrl stays null until the deque listener's onWorkChanged supplies one.
        workSpace.getEngineWorker().openBackupStack(this.pendingUrl);
    }

    /**
     * Closes the stack for the current pendingUrl, which differs from the opened one if
     * onWorkChanged fired in between.
     */
    public void unbindPendingUrl() {
        workSpace.getEngineWorker().closeBackupStack(this.pendingUrl);
    }
    /**
     * Unlike loadProject, this notifies no observers and leaves the workSpace and loaded fields
     * unchanged.
     */
    public void release() {
        if (workSpace != null) {
            if (workSpace.getPlayerApi() != null) {
                workSpace.getPlayerApi().setEventListener(null);
            }
            workSpace.release();
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * projectUrl holds the URL of the last workspace that became ready, unless it was assigned
     * directly. It is saved under EXIST_URL.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.i("TestBlackScreen: ", " MeProjectLoadHelper onSaveInstanceState projectUrl = " + projectUrl + ", mQEWorkSpace.getPrjUrl = " + (workSpace == null ? "null" : workSpace.getProjectUrl()));
        outState.putString(EXIST_URL, projectUrl);
    }
}
