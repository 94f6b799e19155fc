package app.effect4;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;

import app.media3.RectUtil;
import editmodel.ClipParams;

/**
 * Text bubbles (subtitles, titles, end screens) and their templates: the template's layout applied
 * to a bubble's state, the bubble resized when its text size changes, and preview points and
 * rectangles kept inside the preview.
 */
public class BubbleStyleUtil {

    /**
     * Gives the state its template's bubble size and angle around the state's own center, and the
     * template's texts when the state has none. Nothing changes when the template can't be read.
     */
    public static void applyBubbleStyle(ScaleRotateViewState state, String stylePath, VeMSize size) {
        if (state == null || TextUtils.isEmpty(stylePath) || size == null) {
            return;
        }
        ScaleRotateViewState template = EffectModelBuildUtils.buildTextMulState(stylePath, size);
        if (template == null) {
            return;
        }
        if (state.mTextBubbleInfo == null) {
            state.mTextBubbleInfo = template.mTextBubbleInfo;
        }
        EffectPosInfo posInfo = state.mEffectPosInfo;
        if (posInfo != null && template.mEffectPosInfo != null) {
            posInfo.setWidth(template.mEffectPosInfo.getWidth());
            posInfo.setHeight(template.mEffectPosInfo.getHeight());
            posInfo.setZDegree(template.mEffectPosInfo.getZDegree());
        }
    }

    /**
     * Scales the bubble with its first text's font size, e.g. a font grown from 40 to 60 makes
     * the bubble 1.5 times as wide and high around the same center. Returns whether posInfo
     * changed.
     */
    public static boolean updatePosInfoForBubble(EffectDataModel model, TextBubbleInfo newInfo, TextBubbleInfo oldInfo,
                                                 EffectPosInfo posInfo, String sourcePath, VeMSize size) {
        if (newInfo == null || oldInfo == null || posInfo == null) {
            return false;
        }
        TextBubbleInfo.TextBubbleItem newItem = newInfo.getDftTextBubble();
        TextBubbleInfo.TextBubbleItem oldItem = oldInfo.getDftTextBubble();
        if (newItem == null || oldItem == null || oldItem.fontSize <= 0 || newItem.fontSize == oldItem.fontSize) {
            return false;
        }
        float ratio = newItem.fontSize / oldItem.fontSize;
        posInfo.setWidth(posInfo.getWidth() * ratio);
        posInfo.setHeight(posInfo.getHeight() * ratio);
        return true;
    }

    /**
     * The extra info a text effect is added with: the bubble's size in pixels of a stream of the
     * given size (its position keeps sides in 10000ths of the stream) and, as its depth, how many
     * texts the bubble holds. Null without a position or size.
     */
    public static ClipParams createExtraInfo(EffectPosInfo posInfo, boolean vertical, TextBubbleInfo info,
                                             String stylePath, VeMSize size) {
        if (posInfo == null || size == null) {
            return null;
        }
        ClipParams params = new ClipParams();
        params.width = (int) RectUtil.ratioValue(vertical ? posInfo.getHeight() : posInfo.getWidth(), size.width, 10000);
        params.height = (int) RectUtil.ratioValue(vertical ? posInfo.getWidth() : posInfo.getHeight(), size.height, 10000);
        params.depth = info == null ? 0 : info.getTextListSize();
        return params;
    }

    /** The point moved inside a preview of width by height. */
    public static Point transformPoint(Point point, int width, int height) {
        return new Point(Math.max(0, Math.min(point.x, width)), Math.max(0, Math.min(point.y, height)));
    }

    /** The part of the rectangle inside a preview of width by height (empty when none is). */
    public static Rect transformRect(Rect rect, int width, int height) {
        Rect inside = new Rect(rect);
        if (!inside.intersect(0, 0, width, height)) {
            inside.setEmpty();
        }
        return inside;
    }
}
