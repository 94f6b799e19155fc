/*
 * Caches the storyboard's head clip, tail clip and theme value, and answers theme queries from
 * that cache or from ThemeUtil while active. load() refreshes the cache, and unload() clears
 * active and drops the engine. addOperate() keeps the cached clips current: a reload modification
 * triggers load(), while effect-map modifications copy layer keyframes into the start or end clip.
 * All methods except isThemeValid and getParams are synchronized on this instance.
 */
package app.storyboard;

import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EngineSubtitleInfoModel;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.effect3.StoryboardClips;
import app.effect4.StoryboardUtils;
import app.effect4.ThemeUtil;

import app.clip.LayerInfo;

import boundary.ClipBoundaryUtils;

import jallarix.engine.base.QThemeClipList;

public class ThemeApiImpl implements ThemeAPI {
    public IEngine engine;
    public long themeDuration;
    /**
     * Head and tail clips from ClipBoundaryUtils, replaced only by load(); getFirstClip returns
     * startClip and getCurrentClip returns endClip.
     */
    public ClipModelV2 startClip;
    public ClipModelV2 endClip;

    public boolean active;

    /**
     * Active is set before load() runs, so the cached clips and theme value are filled at
     * construction.
     */
    public ThemeApiImpl(IEngine engine) {
        this.engine = engine;
        this.active = true;
        load();
    }

    @Override
    public synchronized void unload() {
        // The cached clips are kept, but getCurrentClip(), getFirstClip() and getThemeDuration()
        // stop returning them once active is false.
        active = false;
        engine = null;
    }

    @Override
    public synchronized void load() {
        // After unload() the engine is null, so a later load() leaves every cached value as it
        // was.
        if (engine != null) {
            startClip = ClipBoundaryUtils.getHeadClip(engine.getStoryboard());
            endClip = ClipBoundaryUtils.getTailClip(engine.getStoryboard());
            // Stores the result of getStoryboardThemeId. getThemeDuration() returns it while
            // active.
            themeDuration = StoryboardUtils.getStoryboardThemeId(engine.getStoryboard());
        }
    }

    @Override
    public synchronized List<EngineSubtitleInfoModel> getSubtitleInfos(VeMSize size) {
        if (!active) {
            // A new empty list rather than null lets callers iterate without a null check.
            return new ArrayList<>();
        }
        return ThemeUtil.buildAllSubtitleModels(engine.getStoryboard(), size);
    }

    @Override
    public synchronized Boolean isCompleted() {
        if (!active) return false;
        return ThemeUtil.isValidTheme(engine.getStoryboard());
    }

    @Override
    public synchronized void addOperate(BaseOperate operate) {
        // Same gate as StoryboardApiImpl.onRefreshData, so direct callers of this method are
        // filtered too.
        if (!operate.modifiesProject() || !active) {
            return;
        }
        List<BaseOperate.Modify> list = operate.getModifyList();
        if (list == null) {
            return;
        }
        // A reload request refreshes the cached theme clips and skips the per-effect updates
        for (BaseOperate.Modify modify : list) {
            if (modify instanceof BaseOperate.ClipModify) {
                BaseOperate.ClipModify clipModify = (BaseOperate.ClipModify) modify;
                if (clipModify.type == BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD) {
                    Log.d("clip:", "handel ModifyType.MODIFY_TYPE_NEED_RELOAD");
                    load();
                    // Because the reload scan runs over the whole list first, this return also
                    // skips effect modifications placed before the reload entry.
                    return;
                }
            }
        }
        for (BaseOperate.Modify modify : list) {
            if (modify instanceof BaseOperate.EffectMapModify) {
                BaseOperate.EffectMapModify effectModify = (BaseOperate.EffectMapModify) modify;
                HashMap<String, LayerInfo> maps = effectModify.effectMap;
                // A null layer map skips only this modification; later effect modifications in the
                // list are still applied.
                if (maps == null) {
                    continue;
                }
                Set<String> ids = maps.keySet();
                for (String id : ids) {
                    // An id matches by its fixed key or by the cached clip's getUniqueId(). The
                    // start clip is checked first, so an id matching both updates only the start
                    // clip.
                    if (startClip != null && (id.equals("THEME_START") || id.equals(startClip.getUniqueId()))) {
                        LayerInfo newInfo = maps.get(id);
                        if (startClip != null && newInfo != null) {
                            // copyFrom writes into the cached clip's own keyframe set. Example: a
                            // map holding only "THEME_END" fails the start branch and copies its
                            // LayerInfo into endClip.
                            startClip.getKeyframeSet().copyFrom(newInfo);
                        }
                    } else if (endClip != null && (id.equals("THEME_END") || id.equals(endClip.getUniqueId()))) {
                        LayerInfo newInfo = maps.get(id);
                        if (endClip != null && newInfo != null) {
                            endClip.getKeyframeSet().copyFrom(newInfo);
                        }
                    }
                }
            }
        }

    }

    @Override
    public boolean isThemeValid() {
        // getThemeClipList is synchronized and applies the engine and active checks, so an
        // inactive instance yields null here and therefore false.
        QThemeClipList clipList = getThemeClipList();
        return clipList != null && clipList.nThemeType == 1;
    }

    @Override
    public synchronized int getClipCount() {
        if (engine == null || !active) {
            // -1 stands both for the inactive state and, below, for a missing tail clip.
            return -1;
        }
        if (getCurrentClip() == null) {
            return -1;
        }
        // Example: with 5 storyboard clips and a cached head clip, 6 is passed to
        // getClipTimeRange; without a head clip, 5. The first element of that range is returned.
        int clipCount = StoryboardClips.getClipCount(engine.getStoryboard());
        if (getFirstClip() != null) {
            clipCount += 1;
        }
        return engine.getStoryboard().getClipTimeRange(clipCount).get(0);
    }

    @Override
    public synchronized ClipModelV2 getCurrentClip() {
        if (!active) return null;
        // Returns the cached tail clip, not a clip chosen by playback position.
        return endClip;
    }

    @Override
    public synchronized ClipModelV2 getFirstClip() {
        if (!active) return null;
        return startClip;
    }

    @Override
    public synchronized long getThemeDuration() {
        if (!active) return 0;
        // Returns the value stored from getStoryboardThemeId at the last load().
        return themeDuration;
    }

    @Override
    public synchronized QThemeClipList getThemeClipList() {
        if (engine == null || !active) return null;
        return ThemeUtil.getThemeClipList(engine.getStoryboard());
    }

    @Override
    public String[] getParams(String pathOfAssets) {
        // Uses neither the engine nor the active flag, so it still works after unload().
        return ThemeUtil.getDefaultMusicPaths(pathOfAssets);
    }
}
