/*
 * Describes the host view a player renders into: its SurfaceHolder, preview and surface
 * dimensions, rectangles computed from a project size, playback position and duration, and a
 * Listener for prepared and end events.
 */
package com.dordeno.mobile.engine.project.player;

import android.graphics.RectF;
import android.view.SurfaceHolder;

public interface IPlayer {

    // 获取Surface
    SurfaceHolder getSurfaceHolder();

    // 获取预览区最大宽度
    int getPreviewWidth();

    // 获取预览区最大高度
    int getPreviewHeight();

    // 获取Surface显示区域宽度
    int getSWidth();

    // 获取Surface显示区域高度
    int getSHeight();

    // 裁剪框Rect
    RectF getClipRect(int projectWidth, int projectHeight, int left, int top, boolean isAutoNA);
    // 视频预览Rect
    RectF getPreviewRect(int projectWidth, int projectHeight, boolean isAutoAN);
    // 视频预览区限制的最大宽度
    int getLimitWidth();
    // 视频预览区限制的最大高度
    int getLimitHeight();

    int getCurrentPosition();

    int getDuration();

    int getViewBottom();

    // 播放状态
    boolean isPlaying();

    // 预览区上方留出的高度
    int getTopOffset();

    boolean isSurfaceReady();

    /**
     * Installs one Listener whose two callbacks report readiness and reaching the end.
     */
    void setIPlayerListener(Listener listener);

    interface Listener {
        void onPrepared();

        void onPlayEnd();
    }
}
