/*
 * Gathers stateless math helpers for code that transforms shapes with an android.graphics.Matrix
 * and reacts to touch. They read scale, rotation and mirroring out of a matrix's nine values,
 * measure two-finger gestures, and hit-test points against quads, polygons and paths. Corner
 * arrays hold 8 floats, x then y for four corners, in the order RectFUtils.getCorners produces
 * (top-left, top-right, bottom-right, bottom-left). Every matrix reader copies values into a fresh
 * array with getValues, so nothing is cached and calls can come in any order; only init reaches
 * shared state, through ContextHolder.
 */
package app.geometry

import android.content.Context
import app.runtime.ContextHolder
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.annotation.IntRange
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object GeometryUtils {
    /**
     * Keeps the application context for the code that has none at hand.
     */
    fun init(context: Context) {
        ContextHolder.getInstance().init(context)
    }

    /**
     * fraction is x (0..1) and y (0..1) within this rect.
     * top-left = (0,0), bottom-right = (1,1).
     *
     * @return (x fraction, y fraction)
     */
    fun toRectFraction(
        rectCorners: FloatArray,
        x: Float,
        y: Float
    ): Pair<Float, Float> {
        // Maps the four given corners onto an upright rect of the same size anchored at (0,0), so
        // a point inside a rotated or skewed quad lands in local coordinates before being divided
        // by the size. Width is the x span from corner 0 to corner 1, and height is the y span
        // from corner 0 to corner 3. Example: corners (10,20),(110,20),(110,70),(10,70) and point
        // (60,45) map to (50,25), giving (0.5, 0.5).
        val matrix = Matrix();
        val src = floatArrayOf(
            rectCorners[0],    rectCorners[1],
            rectCorners[2],    rectCorners[3],
            rectCorners[4],    rectCorners[5],
            rectCorners[6],    rectCorners[7]
        )
        val dst = floatArrayOf(
            0f,                                     0f,
            rectCorners[2] - rectCorners[0],           0f,
            rectCorners[2] - rectCorners[0],           rectCorners[7] - rectCorners[1],
            0f,                                     rectCorners[7] - rectCorners[1]
        )

        // With a count of 4, setPolyToPoly fits a perspective transform through all four corner
        // pairs.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        val out = FloatArray(2);
        matrix.mapPoints(out, floatArrayOf(x, y));

        val result0 = out[0]
        val result1 = out[1]
        val w = rectCorners[2] - rectCorners[0]
        val h = rectCorners[7] - rectCorners[1]

        // A zero width or height makes the fraction infinite or NaN.
        return Pair(
            result0 / w, result1 / h
        )
    }

    fun pointToLineDistance(
        px: Float, py: Float,
        x1: Float, y1: Float,
        x2: Float, y2: Float
    ): Float {
        // Writes the line through (x1,y1) and (x2,y2) as A*x + B*y + C = 0, then divides the
        // absolute residual by the length of the normal (A,B). Example: line (0,0)-(4,0) and point
        // (1,3) give A=0, B=-4, C=0, so |-12| / 4 = 3. Identical endpoints make the divisor 0.
        val A = y2 - y1
        val B = x1 - x2
        val C = x2 * y1 - x1 * y2
        return abs(A * px + B * py + C) / sqrt(A * A + B * B)
    }

    /**
     * Angle of rotation between line (x1,y1)->(x2,y2) and line (x1,y1)->(x3,y3).
     * Positive = counterclockwise, negative = clockwise — matches Math coordinate system
     * (Y goes up).
     */
    fun angleBetween(
        lineStartX: Float, lineStartY: Float,
        line1AX: Float, line1AY: Float,
        line1BX: Float, line1BY: Float
    ): Float {
        val deltaAX = line1AX - lineStartX
        val deltaAY = line1AY - lineStartY

        val deltaBX = line1BX - lineStartX
        val deltaBY = line1BY - lineStartY

        val ad = RectFUtils.distance(lineStartX, lineStartY, line1AX, line1AY)
        val bd = RectFUtils.distance(lineStartX, lineStartY, line1BX, line1BY)

        val cross = deltaAX * deltaBY - deltaAY * deltaBX  // signed
        // Dividing by both lengths turns the dot product into a cosine; a zero-length vector gives
        // 0/0, which is NaN and is caught next.
        val dot =  (deltaAX * deltaBX + deltaAY * deltaBY) / (ad * bd)

        if (dot.isNaN()) return 0f

        // Clamping stops float rounding just past ±1 from turning acos into NaN. acos yields 0..π,
        // and atan2(sin, cos) of that returns the same angle, so degrees run 0..180 and the cross
        // product's sign picks the direction. Example: offsets A (1,0) and B (0,1) give dot 0 and
        // cross 1, so the result is +90. Collinear or opposite vectors give cross 0 and stay
        // positive.
        val rad = acos(dot.coerceIn(-1f, 1f))
        val sin = sin(rad)
        val cos = cos(rad)
        val degrees = Math.toDegrees(atan2(sin, cos).toDouble()).toFloat()

        if (cross >= 0) {
            return degrees
        } else {
            return -degrees
        }
    }

    fun intersectSegments(a1: PointF, a2: PointF, b1: PointF, b2: PointF): PointF? {
        val (a1x, a1y) = a1.x to a1.y
        val (a2x, a2y) = a2.x to a2.y
        val (b1x, b1y) = b1.x to b1.y
        val (b2x, b2y) = b2.x to b2.y

        // denom is also zero for collinear or zero-length segments, so those return null as well.
        val denom = (a2x - a1x) * (b1y - b2y) - (a2y - a1y) * (b1x - b2x)
        if (denom == 0f) return null  // lines are parallel

        // t is the position of the crossing along a1→a2, and u its position along b1→b2. Both
        // within 0..1, ends included, means the segments themselves meet, not just their extended
        // lines. Example: a (0,0)-(2,2) and b (0,2)-(2,0) give denom 8, t = u = 0.5 and point
        // (1,1).
        val t = ((b1x - a1x) * (b1y - b2y) - (b1y - a1y) * (b1x - b2x)) / denom
        val u = -((a1x - a2x) * (b1y - a1y) - (a1y - a2y) * (b1x - a1x)) / denom

        return if (t in 0.0..1.0 && u in 0.0..1.0)
            PointF(a1x + t * (a2x - a1x), a1y + t * (a2y - a1y))
        else
            null
    }

    /**
     * Takes the length of the transformed x axis, so rotation cancels out: scale 2 rotated 90° has
     * MSCALE_X 0 and MSKEW_Y 2, giving 2. Uses the same formula as getScaleX.
     */
    fun getScale(matrix: Matrix): Float {
        return sqrt(
            (matrixValue(matrix, Matrix.MSCALE_X).toDouble().pow(2) +
                    matrixValue(matrix, Matrix.MSKEW_Y).toDouble().pow(2))
        ).toFloat()
    }

    /**
     * Returns the raw diagonal entries, which under rotation equal scale times cos θ and can be 0
     * or negative; unlike getScaleX and getScaleY they are not free of rotation.
     */
    fun getScaleValues(matrix: Matrix): FloatArray {
        val v = FloatArray(9)
        matrix.getValues(v)

        val out = FloatArray(2)
        out[0] = v[Matrix.MSCALE_X]
        out[1] = v[Matrix.MSCALE_Y]

        return out
    }

    /**
     * Copies all nine values on every call, so getScaleX and getScaleY each read the matrix twice.
     */
    fun matrixValue(matrix: Matrix, @IntRange(from = 0, to = 9) value: Int): Float {
        val v = FloatArray(9)
        matrix.getValues(v)

        return v[value]
    }


    // currentScaleX = sqrt(MSCALE_X^2 + MSKEW_Y^2)
    fun getScaleX(matrix: Matrix): Float {
        return sqrt(
            (matrixValue(matrix, Matrix.MSCALE_X).toDouble().pow(2) +
                    matrixValue(matrix, Matrix.MSKEW_Y).toDouble().pow(2))
        ).toFloat()
    }

    // currentScaleY = sqrt(MSCALE_Y^2 + MSKEW_X^2)
    fun getScaleY(matrix: Matrix): Float {
        // Takes the length of the transformed y axis; for a uniform scale under any rotation it
        // equals getScaleX.
        return sqrt(
            (matrixValue(matrix, Matrix.MSCALE_Y).toDouble().pow(2) +
                matrixValue(matrix, Matrix.MSKEW_X).toDouble().pow(2))
            ).toFloat()
    }

    /**
     * Stores the halfway point between pointers 0 and 1 in the given PointF; the event needs at
     * least two pointers.
     */
    fun midpoint(point: PointF, event: MotionEvent) {
        val x = (event.getX(0) + event.getX(1))
        val y = (event.getY(0) + event.getY(1))
        point.set(x / 2, y / 2)
    }

    /**
     * For each of the 4 sides, stores two points (4 floats) on the side's line,
     * offset from its midpoint by +/- inflate along the side; 16 floats in total.
     */
    fun inflateCorners(rectCorners: FloatArray, inflate: Float): FloatArray {
        // The output is twice the input size. Indices wrap with % 8, so the input is read as four
        // corners, and side k (corner k to corner k+1, wrapping back to corner 0) fills floats
        // 4k..4k+3.
        val bounds = FloatArray(rectCorners.size * 2)

        for (i in rectCorners.indices step 2) {
            val originX = ((rectCorners[i] + rectCorners[(i + 2) % 8])) / 2f
            val originY = ((rectCorners[i + 1] + rectCorners[(i + 3) % 8])) / 2f

            val dirX = (rectCorners[(i + 2) % 8] - rectCorners[i])
            val dirY = (rectCorners[(i + 3) % 8] - rectCorners[i + 1])
            // A side of zero length makes magnitude 0, and its stored points become NaN.
            val magnitude = sqrt((dirX * dirX + dirY * dirY))

            val directedX: Float = dirX / magnitude
            val directedY: Float = dirY / magnitude


            // The first point lies toward the side's end corner and the second toward its start.
            // Example: side (0,0)-(10,0) with inflate 3 has midpoint (5,0) and unit direction
            // (1,0), giving (8,0) and (2,0).
            bounds[i * 2] = originX  + directedX * inflate
            bounds[i * 2 + 1] = originY + directedY * inflate

            bounds[i * 2 + 2] = originX - directedX * inflate
            bounds[i * 2 + 3] = originY - directedY * inflate
        }

        return bounds
    }

    /**
     * For Matrix.setRotate(θ), MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 returns θ in
     * degrees between -180 and 180; a positive uniform scale leaves it unchanged.
     */
    fun getRotation(matrix: Matrix): Float {
        val src = FloatArray(9)
        matrix.getValues(src)
        return Math.toDegrees(atan2(src[Matrix.MSKEW_Y].toDouble(), src[Matrix.MSCALE_X].toDouble())).toFloat()
    }

    fun getRotationFromValues(values: FloatArray): Float {
        // Uses -MSKEW_X, which equals sin θ for a plain rotation, so it agrees with getRotation
        // there (30° gives 30 in both); with skew or mirroring the two can differ.
        return Math.toDegrees(atan2(-values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_X].toDouble())).toFloat()
    }

    /**
     * Any pointer count other than exactly two yields 0.
     */
    fun getPinchDistance(event: MotionEvent): Float {
        return if (event.pointerCount == 2) {
            val dx = event.getX(0) - event.getX(1)
            val dy = event.getY(0) - event.getY(1)
            sqrt(dx * dx + dy * dy)
        } else {
            0f
        }
    }

    /**
     * Swaps the first corner with the second and the third with the fourth.
     */
    fun swapCornerPairs(array: FloatArray) {
        // With getCorners order (TL, TR, BR, BL) the result is TR, TL, BL, BR, which reverses the
        // winding of the corners.
        val x1 = array[0]
        array[0] = array[2]
        array[2] = x1

        val y1 = array[1]
        array[1] = array[3]
        array[3] = y1

        val x2 = array[4]
        array[4] = array[6]
        array[6] = x2

        val y2 = array[5]
        array[5] = array[7]
        array[7] = y2
    }

    fun isMatrixMirrored(matrix: Matrix): Boolean {
        val src = FloatArray(9)
        matrix.getValues(src)
        // This is the determinant of the 2x2 linear part, and a negative value means one axis is
        // flipped. Example: setScale(-1, 1) gives -1. Two flips, or a 180° turn, give a positive
        // determinant and count as not mirrored.
        val det = src[Matrix.MSCALE_X] * src[Matrix.MSCALE_Y] - src[Matrix.MSKEW_Y] * src[Matrix.MSKEW_X]
        return det < 0f
    }

    fun isValuesMirrored(values: FloatArray): Boolean {
        val det = values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] - values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_X]

        return det < 0f
    }

    /**
     * Even-odd rule: the point is inside if a ray from it crosses an odd number of sides.
     */
    fun isPointInPolygon(
        pointX: Float,
        pointY: Float,
        polygonVertices: FloatArray
    ): Boolean {
        // isInBounds reads only floats 0..7, so the box pre-check uses the first four vertices and
        // the array needs at least eight floats.
        if (!isInBounds(pointX, pointY, polygonVertices))
            return false

        var inPoly = false
        // Starting prevIdx at the last vertex makes the first pass test the closing edge, from the
        // last vertex back to the first.
        var prevIdx = polygonVertices.size / 2 - 1

        for (v in 0 until polygonVertices.size / 2) {
            val vx = polygonVertices[v * 2]
            val vy = polygonVertices[v * 2 + 1]

            val px = polygonVertices[prevIdx * 2]
            val py = polygonVertices[prevIdx * 2 + 1]

            // Check the condition for point intersection
            if (((vy < pointY && py >= pointY) || (py < pointY && vy >= pointY)) &&
                (vx <= pointX || px <= pointX)
            ) {
                // This is reached only for an edge that crosses the line y = pointY, with at least
                // one end at or left of pointX. One end is strictly below and the other at or
                // above, so a vertex lying on the line counts once and py - vy is never zero here.
                // The edge's x at pointY is interpolated; if it lies left of the point, the
                // leftward ray crosses the edge and the inside flag flips.
                if (vx + (pointY - vy) /
                    (py - vy) * (px - vx) < pointX
                ) {
                    inPoly = !inPoly
                }
            }

            prevIdx = v
        }
        return inPoly
    }

    fun isInBounds(pointX: Float, pointY: Float, polygonVertices: FloatArray): Boolean {
        val minX = min(polygonVertices[0], min(polygonVertices[2], min(polygonVertices[4], polygonVertices[6])))
        val minY = min(polygonVertices[1], min(polygonVertices[3], min(polygonVertices[5], polygonVertices[7])))
        val maxX = max(polygonVertices[0], max(polygonVertices[2], max(polygonVertices[4], polygonVertices[6])))
        val maxY = max(polygonVertices[1], max(polygonVertices[3], max(polygonVertices[5], polygonVertices[7])))

        // RectF.contains holds only for left <= x < right and top <= y < bottom on a non-empty
        // rect, so points on the box's right or bottom edge are rejected.
        return RectF(minX, minY, maxX, maxY).contains(pointX, pointY)
    }

    fun isPointNearPath(
        path: Path,
        x: Float,
        y: Float,
        tolerance: Float,
        strokeWidth: Float
    ): Boolean {
        // forceClosed is false, so open contours are measured without a closing segment.
        val pathMeasure = PathMeasure(path, false)
        val step = 2f // Step length for sampling points along the path
        var currentDistance: Float
        val point = FloatArray(2)
        val tangent = FloatArray(2)

        // Walks each contour in turn, restarting at distance 0, and samples every 2 units up to
        // the contour's length. It returns at the first sample within tolerance + strokeWidth.
        // Example: tolerance 10 and stroke 4 accept any sample within 14 units.
        do {
            currentDistance = 0f
            while (currentDistance <= pathMeasure.length) {
                pathMeasure.getPosTan(currentDistance, point, tangent)
                val dx = point[0] - x
                val dy = point[1] - y
                val distance = sqrt((dx * dx + dy * dy).toDouble())
                if (distance <= tolerance + strokeWidth) {
                    return true
                }
                currentDistance += step
            }
        } while (pathMeasure.nextContour())

        return false
    }

    /**
     * Returns a fresh nine-value copy in the layout that getRotationFromValues and
     * isValuesMirrored index by the Matrix constants.
     */
    fun getValues(matrix: Matrix): FloatArray {
        val values = FloatArray(9)
        matrix.getValues(values)
        return values
    }

    /**
     * Gives the same result as RectFUtils.distance.
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }
}
