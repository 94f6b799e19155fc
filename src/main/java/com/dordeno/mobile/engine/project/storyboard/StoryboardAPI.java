/*
 * Lifecycle contract for a storyboard component: load, unload, destroy and an isReady check, plus
 * theme access and size and duration queries; it also inherits EngineRefreshDataListener.
 */
package com.dordeno.mobile.engine.project.storyboard;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.work.EngineRefreshDataListener;

public interface StoryboardAPI extends EngineRefreshDataListener {
    /**
     * 是否初始化完成
     */
    boolean isReady();

    /**
     * 加载资源
     */
    void load();


    /**
     * 清除所有资源
     */
    void unload();

    /**
     * 销毁组件
     */
    void destroy();

    ThemeAPI getThemeAPI();

    VeMSize getStoryboardSize();

    int getStoryboardDuration();
}
