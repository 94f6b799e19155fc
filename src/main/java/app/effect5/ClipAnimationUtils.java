/*
 * Pushes clip animation timing into the engine's storyboard. For each clip that has an animation,
 * applyClipAnimations builds a temporary ClipAnimation whose duration matches the clip's timeline
 * length. Only the first clip in the list is applied to the storyboard, at the index the engine
 * reports for its file. Later animated clips clear texts at the following storyboard indexes.
 */
package app.effect5;

import android.util.Log;

import com.dordeno.mobile.engine.model.ClipAnimationType;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;

import app.effect3.StoryboardClips;
import editmodel.ClipAnimation;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class ClipAnimationUtils {
    /**
     * 设置所有图层动画
     */
    static public boolean applyClipAnimations(@Nullable IEngine engine, @Nullable List<? extends ClipModelV2> clips, boolean isTrimOrTranFinished) {
        // Returns false when engine or clips is missing, and true at once for an empty list.
        if (engine == null || clips == null) {
            return false;
        }

        if (clips.isEmpty()) {
            return true;
        }
        int stamp = -1;
        int temIndex = -1;
        for (ClipModelV2 item : clips) {
            // Any null clip or zero-length clip stops the loop with false. Clips processed before
            // it keep whatever was already written to the storyboard.
            if (item == null || item.getTimelineLength() == 0) {
                return false;
            }
            // temIndex counts every non-null clip with a non-zero length, whether or not it has an
            // animation. Because of that, the value 0 always means the first clip in the list.
            ++temIndex;
            // 首先要确保有动画
            if (item.clipAnimation != null && item.clipAnimation.hasAnimation()) {
                ClipAnimation tmpOverlayInfo = new ClipAnimation();
                ClipAnimationType originalAnimationType = item.clipAnimation.getAnimationType();
                // Each branch copies only the animation that matches the original type and gives
                // it the clip's timeline length. A branch runs only when the duration it checks
                // differs from that length; otherwise tmpOverlayInfo is left as newly constructed.
                if (originalAnimationType == ClipAnimationType.TYPE_COMBO
                        && item.clipAnimation.getInDuration() != item.getTimelineLength()) {
                    tmpOverlayInfo.setComboAnimation(item.clipAnimation.getComboAnimation());
                    tmpOverlayInfo.setInDuration(item.getTimelineLength());
                } else if (originalAnimationType == ClipAnimationType.TYPE_IN
                        && item.clipAnimation.getOutDuration() != item.getTimelineLength()) {
                    tmpOverlayInfo.setInAnimation(item.clipAnimation.getInAnimation());
                    tmpOverlayInfo.setOutDuration(item.getTimelineLength());
                } else if (originalAnimationType == ClipAnimationType.TYPE_OUT
                        && item.clipAnimation.getAnimationDuration() != item.getTimelineLength()) {
                    tmpOverlayInfo.setOutAnimation(item.clipAnimation.getOutAnimation());
                    tmpOverlayInfo.setAnimationDuration(item.getTimelineLength());
                }
                Log.i("TestAAA: ", " len = " + item.getTimelineLength());

                if (temIndex == 0) {
                    if (tmpOverlayInfo.hasAnimation()) {
                        // The storyboard index is looked up from the clip's unique id. A negative
                        // result means the clip is not in the storyboard, and the whole call
                        // returns false.
                        stamp = engine.getClipApi().getClipIndexByFile(item.getUniqueId());
                        if (stamp < 0) {
                            return false;
                        }
                        // For clips longer than 100, the texts are applied, and any non-zero
                        // result from applyClipText is a failure. For clips of 100 or less, the
                        // clip's texts are removed instead.
                        if (item.getTimelineLength() > 100) {
                            if (StoryboardClips.applyClipText(engine.getStoryboard(), stamp, tmpOverlayInfo) != 0)
                                return false;
                        } else {
                            StoryboardClips.removeClipTexts(engine.getStoryboard(), stamp);
                        }
                    }
                } else {
                    // later clips clear the texts at the next index
                    if (isTrimOrTranFinished) {
                        // stamp is incremented before each removal. If the first clip sat at index
                        // 3, the second and third animated clips clear indexes 4 and 5. If stamp
                        // was never set, the first removal uses index 0.
                        StoryboardClips.removeClipTexts(engine.getStoryboard(), ++stamp);
                    }
                }
            }
        }
        return true;
    }
}
