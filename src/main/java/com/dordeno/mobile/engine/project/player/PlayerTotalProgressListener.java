/*
 * Single callback that receives overall progress as an int value.
 */
package com.dordeno.mobile.engine.project.player;

public interface PlayerTotalProgressListener {
    void onProgress(int progress);
}
