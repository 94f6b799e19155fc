/*
 * Per-face openness and raise ratios for the eyes, eyebrows and mouth, all starting at zero.
 */
package com.pririvex.engine.facedetection;

public class QFDOrganInfo {
	public float fLEyeOpenRatio = 0.0f;
	public float fREyeOpenRatio = 0.0f;
	public float fLEyebrowRaiseRatio = 0.0f;
	public float fREyebrowRaiseRatio = 0.0f;
	public float fMouthOpenRatio = 0.0f;
}
