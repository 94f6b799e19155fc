/*
 * Callback interface that delivers camera frames as a texture ID with its size and timestamp.
 */
package com.pririvex.engine.basicdef;

public interface ICamEngineTextureFrameFeedbackListener {
	void onVideoFrameFeedback(int textureID, int textureWidth, int textureHeight, long timeStamp);
}
