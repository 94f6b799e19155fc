package boundary;

import com.dordeno.mobile.engine.model.ClipModelV2;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect4.ThemeUtil;
import jallarix.engine.cover.QCover;
import jallarix.engine.storyboard.QStoryboard;

/**
 * The theme's cover clips at both ends of the storyboard, as clip models. The head cover stands
 * before the storyboard clips (index 0), the tail cover after them.
 */
public class ClipBoundaryUtils {

    public static ClipModelV2 getHeadClip(QStoryboard storyboard) {
        QCover cover = ThemeUtil.getCover(storyboard);
        if (cover == null) {
            return null;
        }
        return ClipUtilsKt.buildClipModel(storyboard, cover, 0);
    }

    public static ClipModelV2 getTailClip(QStoryboard storyboard) {
        QCover backCover = ThemeUtil.getBackCover(storyboard);
        if (backCover == null) {
            return null;
        }
        int index = StoryboardClips.getClipCount(storyboard) + (ThemeUtil.getCover(storyboard) != null ? 1 : 0);
        return ClipUtilsKt.buildClipModel(storyboard, backCover, index);
    }
}
