package com.dordeno.mobile.engine.project.player;

import android.graphics.RectF;
import android.view.SurfaceHolder;

/**
 * 播放器接口
 */
public interface IFPlayer {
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

    // 获取Surface区域中显示的贴图区域
    RectF getDisplayRect(int width, int height);
}
