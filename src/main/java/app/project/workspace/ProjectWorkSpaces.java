/*
 * Entry points that get a storyboard (new, loaded from a project file, or supplied by the caller),
 * check it, wrap it in a QEWorkSpaceImpl and report through the listener. Each open method ends in
 * one callback. On failure that is onStateChanged with the StoryboardResult; otherwise it is
 * onWorkSpaceReady with the workspace. Most methods first set engine property 28 to a file-path
 * modifier, either null or the caller's, before any load. openStoryboard and loadProjectData leave
 * that property as it is. Loads block the calling thread until the engine session finishes.
 */
package app.project.workspace;

import androidx.annotation.NonNull;

import app.EngineFacade;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.QEWorkSpaceListener;
import com.dordeno.mobile.engine.project.QProjectLoadListener;
import com.dordeno.mobile.engine.project.ThemeType;
import com.dordeno.mobile.engine.project.QEWorkSpaceImpl;

import project.util.ProjectManager;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQFilePathModifier;
import jallarix.engine.storyboard.QProjectData;
import jallarix.engine.storyboard.QStoryboard;

/**
 * 对外提供的交互接口
 */
public class ProjectWorkSpaces {
    /**
     * Returns null when the storyboard cannot be initialised, and the error codes in the result
     * are dropped.
     */
    public static QStoryboard loadStoryboard() {
        setFilePathModifier(EngineFacade.getQEngine(), null);
        StoryboardResult result = ProjectStore.createStoryboard(EngineFacade.getQEngine());
        return result.storyboard;
    }

    public static void openTheme(ThemeType type, @NonNull QEWorkSpaceListener callback, int templateType) {
        setFilePathModifier(EngineFacade.getQEngine(), null);
        StoryboardResult result = ProjectStore.createStoryboard(EngineFacade.getQEngine());
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        // The theme project comes from ProjectManager.createProject with an empty title.
        // updateState(true, templateType) runs before the workspace is handed out.
        IQEWorkSpace workSpace = new QEWorkSpaceImpl(ProjectManager.createProject(type, null, ""), result);
        workSpace.updateState(true, templateType);
        callback.onWorkSpaceReady(workSpace);
    }

    /**
     * Same as openTheme, except that flag is handed to the QEWorkSpaceImpl constructor.
     */
    public static void openThemeWithFlag(ThemeType type, @NonNull QEWorkSpaceListener callback, int templateType, boolean flag) {
        setFilePathModifier(EngineFacade.getQEngine(), null);
        StoryboardResult result = ProjectStore.createStoryboard(EngineFacade.getQEngine());
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        IQEWorkSpace workSpace = new QEWorkSpaceImpl(ProjectManager.createProject(type, null, ""), result, flag);
        workSpace.updateState(true, templateType);
        callback.onWorkSpaceReady(workSpace);
    }

    /**
     * pi.prj_url must be set. ProjectStore.loadProject has already post-processed the storyboard
     * before the checks below.
     */
    public static void openProject(final QEDBProject pi, @NonNull QEWorkSpaceListener callback) {
        setFilePathModifier(EngineFacade.getQEngine(), null);
        StoryboardResult result = ProjectStore.loadProject(EngineFacade.getQEngine(), pi.prj_url);
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        // Either zero clips or zero duration counts as empty. The storyboard is released, the
        // project's database row is removed and ERROR_CANCELLED is reported.
        if (result.storyboard.getClipCount() == 0 || result.storyboard.getDuration() == 0) {
            result.storyboard.unInit();
            result.clientErrorCode = StoryboardResult.ERROR_CANCELLED;
            ProjectDbManager.getInstance().removeProject(pi._id);
            callback.onStateChanged(result);
            return;
        }
        IQEWorkSpace workSpace = new QEWorkSpaceImpl(pi, result);
        workSpace.setDuplicateOnInit(true);
        workSpace.initWorkSpace(true);
        callback.onWorkSpaceReady(workSpace);
    }

    public static void openDemoProject(String src, IQFilePathModifier modifier, String demoTitle,
                                       @NonNull QEWorkSpaceListener callback) {
        setFilePathModifier(EngineFacade.getQEngine(), modifier);
        StoryboardResult result = ProjectStore.loadProject(EngineFacade.getQEngine(), src);
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        // Unlike openProject, an empty demo is released and cancelled without touching the
        // database.
        if (result.storyboard.getClipCount() == 0 || result.storyboard.getDuration() == 0) {
            result.storyboard.unInit();
            result.clientErrorCode = StoryboardResult.ERROR_CANCELLED;
            callback.onStateChanged(result);
            return;
        }
        // A new project record marked is_demo, titled with demoTitle, wraps the demo storyboard.
        QEDBProject pi = ProjectManager.createProject(ThemeType.THEME, null, demoTitle);
        pi.is_demo = true;

        IQEWorkSpace workSpace = new QEWorkSpaceImpl(pi, result, true);
        workSpace.initWorkSpace(true);
        callback.onWorkSpaceReady(workSpace);
    }

    /**
     * Works like openTheme, but the storyboard is loaded from src with the given modifier set, and
     * empty results are cancelled.
     */
    public static void openProjectTheme(String src, IQFilePathModifier modifier,
                                        @NonNull QEWorkSpaceListener callback, int type) {
        setFilePathModifier(EngineFacade.getQEngine(), modifier);
        StoryboardResult result = ProjectStore.loadProject(EngineFacade.getQEngine(), src);
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        if (result.storyboard.getClipCount() == 0 || result.storyboard.getDuration() == 0) {
            result.storyboard.unInit();
            result.clientErrorCode = StoryboardResult.ERROR_CANCELLED;
            callback.onStateChanged(result);
            return;
        }
        IQEWorkSpace workSpace = new QEWorkSpaceImpl(ProjectManager.createProject(ThemeType.THEME, null, ""), result, true);
        workSpace.updateState(true, type);
        callback.onWorkSpaceReady(workSpace);
    }

    /**
     * An empty storyboard is released here, so the caller must not reuse it after a cancelled
     * result.
     */
    public static void openStoryboard(QStoryboard storyboard, @NonNull QEWorkSpaceListener callback) {
        StoryboardResult result = ProjectStore.wrapStoryboard(storyboard);
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        if (result.storyboard.getClipCount() == 0 || result.storyboard.getDuration() == 0) {
            result.storyboard.unInit();
            result.clientErrorCode = StoryboardResult.ERROR_CANCELLED;
            callback.onStateChanged(result);
            return;
        }
        // The storyboard gets a fresh theme project record and false as the constructor flag,
        // whereas the demo and theme loads pass true.
        IQEWorkSpace workSpace = new QEWorkSpaceImpl(ProjectManager.createProject(ThemeType.THEME, null, ""), result, false);
        workSpace.initWorkSpace(true);
        callback.onWorkSpaceReady(workSpace);
    }

    /**
     * Blocks until the project data is read. The wrapper forwards both events and lets callback be
     * null.
     */
    public static void loadProjectData(String src, QProjectLoadListener callback) {
        ProjectStore.loadProjectInfo(EngineFacade.getQEngine(), src, new QProjectLoadListener() {
            @Override
            public void onLoadStart() {
                if (callback != null) {
                    callback.onLoadStart();
                }
            }

            @Override
            public void onLoaded(QProjectData prjData) {
                if (callback != null) {
                    callback.onLoaded(prjData);
                }
            }
        });
    }

    /**
     * Same checks and cleanup as openProject, with the given modifier set before loading.
     */
    public static void openProjectWithModifier(final QEDBProject pi, IQFilePathModifier modifier,
                                               @NonNull QEWorkSpaceListener callback) {
        setFilePathModifier(EngineFacade.getQEngine(), modifier);
        StoryboardResult result = ProjectStore.loadProject(EngineFacade.getQEngine(), pi.prj_url);
        if (!result.isSuccess()) {
            callback.onStateChanged(result);
            return;
        }
        if (result.storyboard.getClipCount() == 0 || result.storyboard.getDuration() == 0) {
            result.storyboard.unInit();
            result.clientErrorCode = StoryboardResult.ERROR_CANCELLED;
            ProjectDbManager.getInstance().removeProject(pi._id);
            callback.onStateChanged(result);
            return;
        }
        IQEWorkSpace workSpace = new QEWorkSpaceImpl(pi, result);
        workSpace.setDuplicateOnInit(true);
        workSpace.initWorkSpace(true);
        callback.onWorkSpaceReady(workSpace);
    }


    /**
     * Sets engine property 28 to modifier; null is passed through as is.
     */
    public static void setFilePathModifier(QEngine qEngine, IQFilePathModifier modifier) {
        qEngine.setProperty(28, modifier);
    }


}
