package com.dordeno.mobile.engine.project;

import app.project2.ProjectExportManager;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.export.ExportListener;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.observer.BaseObserver;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.StoryboardAPI;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngineWorker;

import jallarix.engine.storyboard.QStoryboard;

/**
 * The four create...ClipWorkSpace openers return the child IQEWorkSpace, so calls can be chained
 * on the result.
 */
public interface IQEWorkSpace {

    /**
     * Each workspace reports one of these two values through getType().
     */
    enum Type {
        Normal,
        Temp,
    }

    /**
     * Single-method check on a project url, installed through setSpecialBizPort(); it can be
     * written as a lambda.
     */
    interface SpecialBizPort{
        boolean checkBizPort(String projectUrl);
    }

    /**
     * 是否自动保存
     * @param save
     */
    void setAutoSave(boolean save);

    /**
     * 设置静音
     * @param mute
     */
    void setMuted(boolean mute);

    void restoreBackupStoryboard(boolean changed);

    /** Opens a child clip workspace on a copy of one clip of this storyboard.
     * @param clipIndex the clip that is copied
     * @param previewPosition where the handed-over player starts
     * @param monitor seek events are reported as MONITOR
     * @param fullClip the copy plays its full range
     * @param bizPlayerFrom set on the player-create seek of the child
     * @return  返回workSpace
     */
    IQEWorkSpace createClipWorkSpace(int clipIndex, int previewPosition, boolean monitor, boolean fullClip, int bizPlayerFrom);

    /**
     * Opens a child clip workspace on one clip made from a media file.
     * @param filePath
     * @param previewPosition where the handed-over player starts
     */
    IQEWorkSpace createFileClipWorkSpace(String filePath, int previewPosition);

    void refreshCover();

    void setNeedsRefresh(boolean needsRefresh);

    boolean isInitialized();

    void setPlaybackEnabled(boolean  playbackEnabled);

    boolean isEffectListChanged(String stackKey,int group);

    /**
     * 保存工程文件
     */
    void saveProject();

    void closeClipWorkSpace(int progress);

    void destroy();

    void closeClipWorkSpaceAtSavedProgress();

    void release();

    /**
     * Deprecated, so new callers get a compiler warning; it hands out the raw engine storyboard
     * rather than one of the typed APIs below.
     */
    @Deprecated
    QStoryboard getStoryboard();

    void deleteProject();

    boolean isIdle();

    boolean isPlaybackEnabled();

    IQEWorkSpace getClipWorkSpace();

    /**
     * The refresh flag travels with the storyboard, so replacing it and refreshing are chosen in
     * one call.
     */
    void setStoryboard(QStoryboard storyboard, boolean refresh);

    void updateState(boolean hasPlayer, int engineWidth);

    void setSpecialBizPort(SpecialBizPort port);

    void addOb(BaseObserver ob);

    void removeOb( BaseObserver ob);

    /**
     * 获取当前工程的标题
     */
    String getProjectTitle();

    /**
     * 获取工程地址
     */
    String getProjectUrl();

    boolean hasPendingOperations();

    boolean isReady();

    ProjectExportManager exportProject(ExportListener listener);

    /**
     * Opens a child clip workspace on copies of several clips of this storyboard, in the order
     * given.
     */
    IQEWorkSpace createClipsWorkSpace(int[] clipIndexes, int previewPosition);

    void saveBackupStoryboard();

    void execute(BaseOperate baseOperate);

    boolean hasTemplateGroupItems(String stylePath);

    void initWorkSpace(boolean paused);

    /**
     * Set before the workspace is initialised: a copy of the storyboard is kept to restore.
     */
    void setDuplicateOnInit(boolean enable);

    IEngineWorker getEngineWorker();
    StoryboardAPI getStoryboardApi();
    ClipAPI getClipApi();
    FrameAPI getFrameApi();
    PlayerAPI getPlayerApi();
    EffectAPI getEffectApi();
    Type getType();

    /**
     * Opens a child clip workspace on one clip made from the effect file; the workspace is
     * returned like the other openers.
     */
    IQEWorkSpace createEffectClipWorkSpace(EffectDataModel effectDataModel, int previewPosition);
}
