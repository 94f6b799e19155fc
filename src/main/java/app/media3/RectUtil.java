/*
 * Rectangle geometry for the editor: converting among Android Rect/RectF and QRect, normalizing
 * pixel coordinates to a 0..RECT_SCALE grid and back, turning rects by right angles, and
 * hit-testing a point against a rect rotated about its own center. Normalized and real coordinates
 * move in pairs: rectFToRectBySize divides by the video size through toNormalizedInt, and
 * rectToRectFBySize multiplies back through scaleInt. Most converters return null for null input,
 * but toQRect and toRectF(QRect) return an empty object instead.
 */
package app.media3;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dordeno.mobile.engine.entity.VeMSize;

import jallarix.utils.QRect;

public class RectUtil {

    /**
     * Normalized coordinates span 0..10000 per full width or height, so one unit is 1/10000 of
     * that dimension.
     */
    public static final int RECT_SCALE = 10000;

    /**
     * The rect is taken as rotated by angle degrees about its own center; a null rect yields
     * false, and point must be non-null.
     */
    public static boolean isPointInRotatedRect(Point point, float angle, Rect rect) {
        if (rect == null) {
            return false;
        }
        // Folds angle into 0..180 and treats anything within one degree of 0 or 180 as unrotated,
        // since a half-turn about the center maps the rect onto itself; e.g. -179.5 becomes 0.5
        // and takes the plain contains test.
        if ((angle % 180 + 180) % 180 <= 1 || 180 - ((angle % 180 + 180) % 180) <= 1) {
            return rect.contains(point.x, point.y);
        } else {
            Point center = new Point(rect.centerX(), rect.centerY());
            // Rotating the point by 360 - angle about the same center undoes the rect's rotation,
            // so the unrotated rect can be tested directly.
            Point pointRotated = rotatePoint(point, center, 360 - angle);
            if (pointRotated != null) {
                // point 逆时针旋转后在矩形内部，等效于旋转矩形后包含point
                return rect.contains(pointRotated.x, pointRotated.y);
            } else {
                // 构建矩形四个点
                Point[] pointsRect = {
                        new Point(rect.left, rect.top),
                        new Point(rect.left, rect.bottom),
                        new Point(rect.right, rect.top),
                        new Point(rect.right, rect.bottom)
                };
                for (int i = 0; i < 4; i++) {
                    pointsRect[i] = rotatePoint(pointsRect[i], center, angle);
                }
                return isPointInQuad(pointsRect[0], pointsRect[1], pointsRect[2], pointsRect[3], point);
            }
        }
    }

    /**
     * 判断点是否位于四边形内
     *
     * @param lt Quad左上顶点
     * @param rt Quad右上顶点
     * @param rb Quad右下顶点
     * @param lb Quad左下顶点
     * @param po point
     * @return point是否位于四边形内
     */
    public static boolean isPointInQuad(Point lt, Point rt, Point rb, Point lb, Point po) {
        // An inside point splits the quad into four triangles whose areas sum to the quad's area,
        // while an outside point gives a larger sum. The quad's area comes from triangles lt-rt-rb
        // and rb-lb-lt, so vertices must be passed in order around the boundary; a difference
        // under 1.0 counts as inside.
        return (triangleArea(lt, rt, po) + triangleArea(rt, rb, po) + triangleArea(rb, lb, po)
                + triangleArea(lb, lt, po)) - (triangleArea(lt, rt, rb) + triangleArea(rb, lb, lt))
                < 1.0;
    }

    /**
     * 计算三角形面积
     */
    public static double triangleArea(Point pointOne, Point pointTwo, Point pointThree) {
        // Shoelace formula, half the absolute cross-product sum; e.g. (0,0), (4,0), (0,3) gives
        // |12| / 2 = 6. The products are computed in int before the division.
        return Math.abs((pointOne.x * pointTwo.y + pointTwo.x * pointThree.y + pointThree.x * pointOne.y
                - pointTwo.x * pointOne.y - pointThree.x * pointTwo.y - pointOne.x * pointThree.y) / 2.0);
    }

    /**
     * dst处于center点为旋转中心angle为旋转角度的逆时针旋转后得到坐标
     *
     * @param dst    目标点
     * @param center 旋转中心
     * @param angle  旋转角度
     * @return 旋转后的点坐标
     */
    public static Point rotatePoint(Point dst, Point center, float angle) {
        // Degrees become radians, narrowed through float, and the standard rotation matrix is
        // applied around center; e.g. (10, 0) about (0, 0) by 90 gives (0, 10), because the (int)
        // casts truncate the tiny float residue of cos 90 toward zero.
        double radius = (float) (angle * Math.PI / 180);
        float cosA = (float) Math.cos(radius);
        float sinA = (float) Math.sin(radius);
        float x = dst.x - center.x;
        float y = dst.y - center.y;
        Point res = new Point();
        res.x = (int) (x * cosA - y * sinA + center.x);
        res.y = (int) (x * sinA + y * cosA + center.y);
        return res;
    }

    /**
     * A null rect gives an empty QRect rather than null.
     */
    public static QRect toQRect(Rect rect) {
        QRect qRect = new QRect();
        if (rect != null) {
            qRect.left = rect.left;
            qRect.right = rect.right;
            qRect.top = rect.top;
            qRect.bottom = rect.bottom;
        }
        return qRect;
    }

    public static Rect toRect(RectF rectF) {
        if (rectF == null) {
            return null;
        }
        // Each float edge is truncated toward zero by the int cast, e.g. 10.9 becomes 10 and -0.5
        // becomes 0.
        return new Rect(
                (int) rectF.left,
                (int) rectF.top,
                (int) rectF.right,
                (int) rectF.bottom
        );
    }

    public static RectF toRectF(Rect rect) {
        if (rect == null) {
            return null;
        }

        return new RectF(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom
        );
    }

    /**
     * 将浮点矩形基于给定尺寸归一化为整型矩形
     */
    public static Rect rectFToRectByDimensions(RectF src, int width, int height) {
        // Each edge is mapped onto the 0..RECT_SCALE grid, x edges against width and y edges
        // against height; e.g. left 160 with width 640 becomes round(10000 * 160 / 640) = 2500.
        if (src == null || width <= 0 || height <= 0) {
            return null;
        }

        Rect rect = new Rect();
        rect.left = toNormalizedInt(src.left, width);
        rect.top = toNormalizedInt(src.top, height);
        rect.right = toNormalizedInt(src.right, width);
        rect.bottom = toNormalizedInt(src.bottom, height);
        return rect;
    }

    /**
     * 将浮点矩形基于给定尺寸归一化为整型矩形
     *
     * @param src        需要转换的矩形
     * @param videoSize  需要归一化的尺寸
     * @return 归一化后的矩形，参数无效时为 null
     */
    public static Rect rectFToRectBySize(RectF src, VeMSize videoSize) {
        if (src == null || videoSize == null || videoSize.width <= 0 || videoSize.height <= 0) {
            return null;
        }

        Rect rect = new Rect();
        rect.left = toNormalizedInt(src.left, videoSize.width);
        rect.top = toNormalizedInt(src.top, videoSize.height);
        rect.right = toNormalizedInt(src.right, videoSize.width);
        rect.bottom = toNormalizedInt(src.bottom, videoSize.height);
        return rect;
    }

    /**
     * 将归一化的整型矩形基于视频分辨率还原为实际尺寸的整型矩形，参数无效时返回原矩形
     */
    public static Rect rectToRectFBySize(Rect src, VeMSize videoSize) {
        // Unlike the normalizing methods, invalid arguments return src itself, not null.
        if (src == null || videoSize == null || videoSize.width <= 0 || videoSize.height <= 0) {
            return src;
        }

        Rect rect = new Rect();
        // Reverses the normalization: 2500 with width 640 becomes round(2500 * 640 / 10000) = 160.
        rect.left = scaleInt(src.left, videoSize.width, RECT_SCALE);
        rect.top = scaleInt(src.top, videoSize.height, RECT_SCALE);
        rect.right = scaleInt(src.right, videoSize.width, RECT_SCALE);
        rect.bottom = scaleInt(src.bottom, videoSize.height, RECT_SCALE);
        return rect;
    }

    /**
     * Builds a new QRect for a turn of 90, 180 or 270, mirroring edges against rotateWidth and
     * rotateHeight; src itself is only read.
     */
    public static QRect rotateQRect(QRect src, int rotate, int rotateWidth, int rotateHeight) {
        if (src == null) {
            return null;
        }
        QRect rect = new QRect();
        switch (rotate) {
            case 90:
                //src.left=>dst.top
                //src.right=>dst.bottom
                //src.bottom=>dst.left
                //src.top=>dst.right
                rect.set(
                        rotateHeight - src.bottom,
                        src.left,
                        rotateHeight - src.top,
                        src.right);
                break;
            case 180:
                // E.g. src edges left 10, top 20, right 30, bottom 40 with rotateWidth 100 and
                // rotateHeight 200 give set(70, 160, 90, 180).
                rect.set(
                        rotateWidth - src.right,
                        rotateHeight - src.bottom,
                        rotateWidth - src.left,
                        rotateHeight - src.top);
                break;
            case 270:
                rect.set(
                        src.top,
                        rotateWidth - src.right,
                        src.bottom,
                        rotateWidth - src.left);
                break;
            // Any other value, including 0, 360 or negative angles, copies the edges unchanged.
            default:
                rect.set(
                        src.left,
                        src.top,
                        src.right,
                        src.bottom);
                break;
        }
        return rect;
    }

    public static QRect toQRect(RectF src) {
        // A null RectF passes through toRect as null and therefore yields an empty QRect.
        return toQRect(toRect(src));
    }

    public static RectF toRectF(QRect src) {
        // A null src gives an empty RectF rather than null.
        RectF rectF = new RectF();
        if (src != null) {
            rectF.left = src.left;
            rectF.right = src.right;
            rectF.top = src.top;
            rectF.bottom = src.bottom;
        }
        return rectF;
    }

    /**
     * 将浮点距离转换为整型距离
     */
    public static int toNormalizedInt(float value, final int streamDimens) {
        if (streamDimens == 0) {
            return 0;
        }
        // Float arithmetic, then rounding to nearest; a zero dimension yields 0 instead of
        // dividing by zero.
        return Math.round(RECT_SCALE * value / streamDimens);
    }

    /**
     * 将整型距离按比例缩放
     */
    public static int scaleInt(int value, final int videoDimens, int targetDimens) {
        if (targetDimens == 0) {
            return 0;
        }
        // The float cast keeps value * videoDimens out of int arithmetic before dividing and
        // rounding to nearest.
        return Math.round((float) value * videoDimens / targetDimens);
    }

    /**
     * 将浮点距离按画面比例转换的inverse为实际距离
     */
    public static float scaleFloatInverse(float value, float streamDimens, int targetDimens) {
        if (streamDimens == 0.0f) {
            return 0.0f;
        }
        // E.g. 0.5 with streamDimens 1 and targetDimens 1080 gives 540.
        return value * targetDimens / streamDimens;
    }

    /**
     * 以中心点为计算基准，求以中心点为原点视频视图定义域矩形
     */
    public static RectF rectFromCenter(float cx, float cy, float width, float height) {
        // E.g. center (100, 50) with size 40x20 gives edges 80, 40, 120, 60.
        return new RectF(cx - width / 2f, cy - height / 2f, cx + width / 2f, cy + height / 2f);
    }

    public static Rect rectScaled(Rect source, int videoSize, int targetSize) {
        // x edges are normalized against videoSize and y edges against targetSize; a non-positive
        // size gives null.
        return rectFToRectByDimensions(new RectF(source), videoSize, targetSize);
    }

    public static float ratioValue(float src, float ratio, int divisor) {
        if (divisor == 0) {
            return 0;
        }
        // E.g. 200 * 1.5 / 3 = 100; a zero divisor returns 0.
        return src * ratio / divisor;
    }
}
