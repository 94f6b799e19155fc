/*
 * Declares what a video player must provide: lifecycle calls from init to release, playback
 * control and seeking, position, duration and buffering queries, and setters for the surface, data
 * source, mute state, event listener and reporter.
 */
package com.dordeno.xyvideoplayer.library;

import android.view.Surface;

import playback.PlaybackReporter;

/**
 * 播放器的一些接口
 */

public interface IVideoPlayer {

    void init();

    void prepare();

    void start();

    void pause();

    void seekTo(long time);

    void release();

    void stop();

    void reset();

    void prepareAsync2();

    long getBufferedPosition();

    long getCurrentPosition2();

    long getTotalBufferedDuration();

    boolean isPlaying();

    long getDuration();

    ExoVideoSize getVideoSize();

    void setSurface2(Surface surface);

    void setMuted(boolean muted);

    void setDataSource(String uri);

    void setListener(IVideoPlayerListener eventListener);

    void setDataSourceFactory(PlaybackReporter reporter);

    void release2();
}
