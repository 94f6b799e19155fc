package app.effect4;

import android.graphics.Point;

import app.media3.RectUtil;

/**
 * Layout helpers of text bubbles and their touch areas.
 */
public class BubbleStyleUtil {

    /** A point of a width x height view in the view's 1/10000 units (RectUtil.RECT_SCALE). */
    public static Point transformPoint(Point point, int width, int height) {
        return new Point(RectUtil.toNormalizedInt(point.x, width), RectUtil.toNormalizedInt(point.y, height));
    }
}
