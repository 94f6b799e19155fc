package com.dordeno.xyvideoplayer.library.utils;

import android.view.View;

/**
 * A view-backed player that callers can start, stop and query for playback and readiness.
 */
public interface IVideoViewModel {
    View getView();

    void start();

    void stop();

    boolean isPlaying();

    boolean isReady();
}
