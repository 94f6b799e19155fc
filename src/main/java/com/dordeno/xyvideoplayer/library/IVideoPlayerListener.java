/*
 * Receives video player events: creation, preparation, start, completion and errors, loading and
 * buffering changes, first render, finished seeks, and video size changes with rotation and pixel
 * aspect ratio.
 */
package com.dordeno.xyvideoplayer.library;

public interface IVideoPlayerListener {

    void onPlayerCreated(IVideoPlayer player);

    void onPrepared();

    void onStart();

    void onError(Exception errorCode);

    void onCompletion();

    void onLoadingChanged(boolean isLoading);

    void onBufferingUpdate(long duration);

    void onBufferingStart();

    void onBufferingEnd();

    void onRenderStart();

    void onSeekComplete();

    void onVideoSizeChanged(int width,
                            int height,
                            int unappliedRotationDegrees,
                            float pixelWidthHeightRatio);
}
