/*
 * Callback interface that delivers raw camera frame bytes with format, orientation and timestamp.
 */
package com.pririvex.engine.basicdef;

public interface ICamEngineMemFrameFeedbackListener {
	void onVideoFrameFeedback(byte[] frameData, int format, int orientation, long timeStamp);
}
