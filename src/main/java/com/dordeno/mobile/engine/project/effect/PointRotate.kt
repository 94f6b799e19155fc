/*
 * Rotates a point about a center by converting it to polar form, adding the angle in degrees, and
 * converting back.
 */
package com.dordeno.mobile.engine.project.effect

import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 按照中心点旋转相应的角度
 * @param pointF 被旋转的点
 * @param centerPoint 中心点
 * @param degree 需要旋转的角度
 * @param isRect 需不需要创建一个新的 PointF 对象
 * @return 结果的点
 */
fun rotatePoint(
    pointF: PointF, centerPoint: PointF, degree: Float,
    isRect: Boolean = false
): PointF {
    var pointF1 = pointF
    // When isRect is false, the passed PointF itself is overwritten and returned.
    if (isRect) {
        val newPoint = PointF()
        newPoint.set(pointF1)
        pointF1 = newPoint
    }
    val tempAngle = Math.atan2(
        ((pointF1.y - centerPoint.y).toDouble()),
        ((pointF1.x - centerPoint.x).toDouble())
    )
    val curAngle = Math.toDegrees(tempAngle)
    val radius = sqrt(
        (pointF1.y - centerPoint.y).toDouble().pow(2.0) + (pointF1.x - centerPoint.x).toDouble()
            .pow(2.0)
    )
    // Example: point (1,0), center (0,0) and degree 90 give angle 0, radius 1 and new angle 90, so
    // the result is about (0,1).
    val newAngle = curAngle + degree

    pointF1.y = (radius * sin(Math.toRadians(newAngle))).toFloat() + centerPoint.y
    pointF1.x = (radius * cos(Math.toRadians(newAngle))).toFloat() + centerPoint.x

    return pointF1
}
