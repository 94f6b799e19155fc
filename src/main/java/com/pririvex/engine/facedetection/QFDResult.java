/*
 * Detection output: the detected faces and the biggest face's index, which is -1 when unset.
 */
package com.pririvex.engine.facedetection;

public class QFDResult {
	public int biggestFaceIdx = -1;
	public QFDFaceInfo[] faceInfo = null;
}
