/*
 * Snapshots the effects attached to a storyboard's data clip, grouped by effect group id into
 * lists held in a SparseArray. indexEffects fills eleven fixed groups under the shared write lock,
 * and refreshEffects re-runs it for a new storyboard.
 */
package storyboard.cache;

import android.util.SparseArray;

import app.media.EffectConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;

public class StoryboardEffectIndex {
    public SparseArray<List<QEffect>> effectsByGroup = new SparseArray<>();
    public ReentrantReadWriteLock lock;

    public StoryboardEffectIndex(QStoryboard storyboard, ReentrantReadWriteLock lock) {
        this.lock = lock;
        indexEffects(storyboard);
    }

    /**
     * EffectConstants derives the category from the group, and the clip is queried by that
     * category and group pair. If the clip reports 3 effects, indexes 0, 1 and 2 are fetched, so
     * list order follows the clip's own order. Null results are kept as they are.
     */
    public final List<QEffect> collectEffectsByGroup(QClip clip, int effectGroup) {
        List<QEffect> effectList = new ArrayList<>();
        int effectType = EffectConstants.getParamCategory(effectGroup);
        int count = clip.getEffectCountByGroup(effectType, effectGroup);
        for (int i = 0; i < count; i++) {
            QEffect effect = clip.getEffectByGroup(effectType, effectGroup, i);
            effectList.add(effect);
        }
        return effectList;
    }

    /**
     * Reads only the storyboard's data clip. Groups 8, 3, 6, 20, 40, 50, 1, 62, 4, 11 and 52 are
     * collected, and a group with no effects still maps to an empty list.
     */
    public final void indexEffects(QStoryboard storyboard) {
        lock.writeLock().lock();
        try {
        QClip dataClip = storyboard.getDataClip();

        List<QEffect> putterCollageList = collectEffectsByGroup(dataClip, 8);
        // put replaces any list already stored for the group, so re-indexing swaps in fresh lists
        // rather than appending to old ones.
        effectsByGroup.put(8, putterCollageList);

        List<QEffect> mvList = collectEffectsByGroup(dataClip, 3);
        effectsByGroup.put(3, mvList);

        List<QEffect> musicList = collectEffectsByGroup(dataClip, 6);
        effectsByGroup.put(6, musicList);

        List<QEffect> titleList = collectEffectsByGroup(dataClip, 20);
        effectsByGroup.put(20, titleList);

        List<QEffect> sticker = collectEffectsByGroup(dataClip, 40);
        effectsByGroup.put(40, sticker);

        List<QEffect> maskList = collectEffectsByGroup(dataClip, 50);
        effectsByGroup.put(50, maskList);

        List<QEffect> enFilterList = collectEffectsByGroup(dataClip, 1);
        effectsByGroup.put(1, enFilterList);

        List<QEffect> BGList = collectEffectsByGroup(dataClip, 62);
        effectsByGroup.put(62, BGList);

        List<QEffect> bgMusic = collectEffectsByGroup(dataClip, 4);
        effectsByGroup.put(4, bgMusic);

        List<QEffect> speedList = collectEffectsByGroup(dataClip, 11);
        effectsByGroup.put(11, speedList);

        List<QEffect> beautyFaceList = collectEffectsByGroup(dataClip, 52);
        effectsByGroup.put(52, beautyFaceList);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void clearEffects() {

    }

    public void refreshEffects(QStoryboard storyboard) {
        clearEffects();
        indexEffects(storyboard);
    }

}
