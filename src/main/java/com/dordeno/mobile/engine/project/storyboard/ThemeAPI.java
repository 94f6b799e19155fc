/*
 * Theme operations: load and unload, clip count and lookup, validity and duration, subtitle info
 * for a base size, raw clip list access, and a BaseOperate entry point.
 */
package com.dordeno.mobile.engine.project.storyboard;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EngineSubtitleInfoModel;
import com.dordeno.mobile.engine.work.BaseOperate;

import java.util.List;

import jallarix.engine.base.QThemeClipList;

public interface ThemeAPI {
    // flag with bit 56 set
    long FLAG_BIT56 = 1L << 56;

    Boolean isCompleted();

    int getClipCount();

    ClipModelV2 getFirstClip();

    void addOperate(BaseOperate baseOperate);

    boolean isThemeValid();

    long getThemeDuration();

    ClipModelV2 getCurrentClip();

    void load();

    void unload();

    List<EngineSubtitleInfoModel> getSubtitleInfos(VeMSize baseSize);

    QThemeClipList getThemeClipList();

    String[] getParams(String paramJson);
}
