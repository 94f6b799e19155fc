/*
 * Per-face detection data: feature points, a face rectangle, Euler angles indexed by PITCH, YAW
 * and ROLL, and organ ratios. All start null until filled.
 */
package com.pririvex.engine.facedetection;

import jallarix.basedef.QPointFloat;
import jallarix.utils.QRect;

public class QFDFaceInfo {
	public static final int PITCH = 0;
	public static final int YAW = PITCH + 1;
	public static final int ROLL = YAW + 1;
	
	public QPointFloat[] featurePoints = null;
	public QRect faceRect = null;
	public float[] eulerAngles = null;// 0 --- eeulerPitch,  1--- eulerYaw,  2 --- eulerRoll
	
	public QFDOrganInfo organInfo = null;
}
