/*
 * Gives an edit operation the engine it works on: the current storyboard, the clip, effect, frame,
 * theme and player APIs, three sizes and the workspace. BaseOperate copies getStoryboard's result
 * on its swap path to capture the live state.
 */
package com.dordeno.mobile.engine.work;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;

import jallarix.engine.storyboard.QStoryboard;

/**
 * 让剪辑操作得到所需要的接口
 */
public interface IEngine {

    QStoryboard getStoryboard();

    PlayerAPI getPlayerApi();

    ClipAPI getClipApi();

    FrameAPI getFrameApi();

    ThemeAPI getTheme();

    EffectAPI getEffectApi();

    VeMSize getPreviewSize();

    VeMSize getDisplaySize();

    VeMSize getEngineSize();

    IQEWorkSpace getWorkSpace();
}
