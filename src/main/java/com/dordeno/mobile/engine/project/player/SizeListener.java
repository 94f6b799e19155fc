/*
 * Receives the new preview region as a RectF when it changes.
 */
package com.dordeno.mobile.engine.project.player;

import android.graphics.RectF;

//  预览区域大小回调
public interface SizeListener {
    void onSizeChanged(RectF rectF);
}
