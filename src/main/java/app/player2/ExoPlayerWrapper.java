/*
 * Adapts a SimpleExoPlayer to the IVideoPlayer interface, turning the player's state and analytics
 * callbacks into calls on an IVideoPlayerListener and reports to a PlaybackReporter. The
 * constructor builds the data source factory, track selector and buffer object, gets the player
 * from i6.d_2.h and hands it both listener fields. A caller gives a URL to setDataSource, which
 * clears the prepared flag, so the next STATE_READY callback runs one-time work: it reapplies the
 * mute setting, resets and possibly starts the PlaybackClock, and fires onPrepared. Positions come
 * from that clock, not the player, so pause, seekTo, reset and completion each call the clock's
 * stopAt, and only ready-state callbacks call startAt. The muted, prepared, surface and videoSize
 * fields are shared between the public calls and the callbacks.
 */
package app.player2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.dordeno.jallarix.common.LogUtilsV2;
import com.dordeno.xyvideoplayer.library.ExoVideoSize;
import com.dordeno.xyvideoplayer.library.IVideoPlayer;
import com.dordeno.xyvideoplayer.library.IVideoPlayerListener;
import com.dordeno.xyvideoplayer.library.PlayerOkHttpFactory;

import i6.k_2;

import playback.AudioFocus;
import playback.PlaybackClock;
import playback.PlaybackReporter;

import java.io.IOException;

import okhttp3.OkHttpClient;

import p7.c0_2;

public class ExoPlayerWrapper implements IVideoPlayer {
    /**
     * Created once in the constructor and never reassigned in this class; every public method goes
     * through it.
     */
    public SimpleExoPlayer player;
    /**
     * The last value given to setSurface2, kept so that setDataSource can pass it to the player
     * again before each new source.
     */
    public Surface surface;
    public IVideoPlayerListener listener;
    public DataSource.Factory dataSourceFactory;
    /**
     * Cleared by setDataSource, stop, reset and release, and set only by the first STATE_READY
     * callback after that; it decides whether a ready state runs the one-time prepare branch.
     */
    public boolean prepared;
    /**
     * The only source of getCurrentPosition2; it is moved by startAt and stopAt calls spread
     * across the callbacks and the control methods.
     */
    public PlaybackClock positionTracker;
    /**
     * Kept because the first ready state after a new source passes 1f or 0f to player.e again, so
     * a choice made before preparation still takes effect.
     */
    public boolean muted;
    /**
     * Null until the first size callback, and set back to null by release and reset.
     */
    public ExoVideoSize videoSize;
    /**
     * Set through setDataSourceFactory; while it is null, no STATE_* reports are sent.
     */
    public PlaybackReporter stateListener;
    /**
     * Holds the application context, which AudioFocus.request receives in the callbacks and in
     * setMuted.
     */
    public Context context;

    /**
     * The context must be non-null because getApplicationContext is called on it at once; the four
     * durations are passed unchanged and in the same order to the builder below.
     */
    public ExoPlayerWrapper(Context context,
                            int minBufferMs,
                            int maxBufferMs,
                            int bufferForPlaybackMs,
                            int bufferForPlaybackAfterRebufferMs) {
        this.context = context.getApplicationContext();
        // The resulting string is the user agent in both data source branches below.
        final String userAgent = c0_2.c0(this.context, "ExoPlayer");
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Track selection adapts using estimates from the bandwidth meter created just above.
        final AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // When the factory yields a builder, a client is built from it and passed with the user
        // agent to o6.b_2, which becomes the base factory that DefaultDataSourceFactory wraps.
        final OkHttpClient.Builder okBuilder = PlayerOkHttpFactory.getInstance().createClientBuilder();
        if (okBuilder != null) {
            dataSourceFactory = new DefaultDataSourceFactory(context,
                    new o6.b_2(okBuilder.build(), userAgent)
            );
        } else {
            // With no builder, the library's default HTTP source is used with the same user agent.
            dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
        }

        // No range or ordering checks are made on the durations here; whatever the caller passed
        // goes straight in.
        final i6.c_2 loadController = new i6.c_2.a_2()
                .d(minBufferMs, maxBufferMs,
                        bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                .a();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        player = i6.d_2.h(this.context, renderersFactory, trackSelector, loadController);
        // Both listener fields are instance initializers, so they already exist when the
        // constructor body hands them to the player.
        player.f0(playerListener);
        player.S0(analyticsListener);

        positionTracker = new PlaybackClock();
    }

    /**
     * Only z and D act on events; the other overrides just log their arguments.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void z(boolean playWhenReady, int playbackState) {
            LogUtilsV2.i("onPlayerStateChanged playWhenReady : " + playWhenReady);
            LogUtilsV2.i("onPlayerStateChanged playbackState : " + playbackState);
            LogUtilsV2.i("onPlayerStateChanged buffer : " + player.B());
            // First ready state after a new source: apply volume and start the position clock
            if (playbackState == Player.STATE_READY && !prepared) {
                prepared = true;

                // Passes 1f when unmuted and 0f when muted, the same mapping setMuted uses.
                if (!muted) {
                    player.e(1f);
                } else {
                    player.e(0f);
                }

                // The clock is reset for the new source and starts at 0 only if playback is
                // wanted; otherwise it stays reset until a later ready state with playWhenReady
                // true calls startAt with its current reading.
                positionTracker.reset();
                if (playWhenReady) {
                    positionTracker.startAt(0);
                }

                if (listener != null) {
                    listener.onPrepared(ExoPlayerWrapper.this);
                }

                // Focus is requested only when sound will come out: unmuted and playWhenReady
                // true.
                if (!muted && playWhenReady) {
                    AudioFocus.request(context);
                }
            } else if (playbackState == Player.STATE_ENDED) {
                if (listener != null && playWhenReady) {
                    LogUtilsV2.i("onCompletion");
                    positionTracker.stopAt(getDuration());
                    listener.onCompletion();
                }

                if (stateListener != null) {
                    stateListener.report(PlaybackReporter.STATE_LOADED);
                }
            } else if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
                if (listener != null) {
                    listener.onBuffering(true);
                }

                if (stateListener != null) {
                    stateListener.report(PlaybackReporter.STATE_LOADING);
                }
            } else if (playbackState == Player.STATE_READY) {
                if (playWhenReady) {
                    positionTracker.startAt(positionTracker.getPosition());
                }

                if (listener != null) {
                    listener.onBuffering(false);
                }

                if (stateListener != null && prepared) {
                    stateListener.report(PlaybackReporter.STATE_LOADED);
                }

                if (!muted && playWhenReady) {
                    AudioFocus.request(context);
                }
            }
        }

        @Override
        public void L(Timeline timeline, @Nullable Object manifest, int reason) {
            LogUtilsV2.i("onTimelineChanged timeline : " + timeline);
        }

        @Override
        public void o(TrackGroupArray trackGroupArray, l7.c_2 trackSelections) {
            LogUtilsV2.i("onTracksChanged trackGroupArray : " + trackGroupArray);
        }

        @Override
        public void j(boolean isLoading) {
            LogUtilsV2.i("onLoadingChanged isLoading : " + isLoading);
        }

        @Override
        public void e(k_2 playbackParameters) {
            LogUtilsV2.i("onPlaybackParametersChanged playbackParameters : " + playbackParameters);
        }

        // The error goes to onError with the prepared flag, clock and reporter left unchanged.
        @Override
        public void D(ExoPlaybackException error) {
            error.printStackTrace();
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void x(int reason) {
            LogUtilsV2.i("onPositionDiscontinuity reason : " + reason);
        }

        @Override
        public void F() {
            LogUtilsV2.i("onSeekProcessed : ");
        }

        @Override
        public void n(boolean shuffleModeEnabled) {
            LogUtilsV2.i("onShuffleModeEnabledChanged shuffleModeEnabled : " + shuffleModeEnabled);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            LogUtilsV2.i("onRepeatModeChanged repeatMode : " + repeatMode);
        }
    };

    /**
     * Of these overrides, z and M change state or notify, five pass their arguments and this
     * listener to j6.a_2 helpers, and the rest only log.
     */
    public AnalyticsListener analyticsListener = new AnalyticsListener() {

        @Override
        public void q(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            LogUtilsV2.i("onLoadStarted eventTime : " + eventTime);
        }

        @Override
        public void E(AnalyticsListener.EventTime eventTime) {
            j6.a_2.o(this, eventTime);
        }

        @Override
        public void d(AnalyticsListener.EventTime eventTime, k_2 playbackParameters) {
            LogUtilsV2.i("onPlaybackParametersChanged eventTime : " + eventTime);
        }

        @Override
        public void k(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onMediaPeriodReleased eventTime : " + eventTime);
        }

        @Override
        public void x(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            LogUtilsV2.i("onUpstreamDiscarded eventTime : " + eventTime);
        }

        @Override
        public void L(AnalyticsListener.EventTime eventTime, k6.a_2 audioAttributes) {
            j6.a_2.a(this, eventTime, audioAttributes);
        }

        @Override
        public void B(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onSeekProcessed eventTime : " + eventTime);
        }

        @Override
        public void b(AnalyticsListener.EventTime eventTime, int trackType, m6.c_2 decoderCounters) {
            LogUtilsV2.i("onDecoderEnabled eventTime : " + eventTime);
        }

        @Override
        public void h(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            LogUtilsV2.i("onLoadError eventTime : " + eventTime);
        }

        @Override
        public void e(AnalyticsListener.EventTime eventTime, Exception error) {
            LogUtilsV2.i("onDrmSessionManagerError eventTime : " + eventTime);
        }

        // Only logs; state handling is done by z in playerListener.
        @Override
        public void j(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
            LogUtilsV2.i("onPlayerStateChanged playWhenReady : " + playWhenReady);
        }

        @Override
        public void J(AnalyticsListener.EventTime eventTime, float volume) {
            j6.a_2.N(this, eventTime, volume);
        }

        @Override
        public void C(AnalyticsListener.EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
            LogUtilsV2.i("onDecoderInitialized eventTime : " + eventTime);
        }

        @Override
        public void c(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            LogUtilsV2.i("onLoadCanceled eventTime : " + eventTime);
        }

        @Override
        public void F(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            LogUtilsV2.i("onAudioUnderrun eventTime : " + eventTime);
        }

        @Override
        public void g(AnalyticsListener.EventTime eventTime, boolean isLoading) {
            LogUtilsV2.i("onLoadingChanged eventTime : " + eventTime);
        }

        @Override
        public void p(AnalyticsListener.EventTime eventTime, int reason) {
            LogUtilsV2.i("onTimelineChanged eventTime : " + eventTime);
        }

        @Override
        public void o(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onMediaPeriodCreated eventTime : " + eventTime);
        }

        // The size is stored before the listener runs, so getVideoSize called inside
        // onVideoSizeChanged already returns the new value. Rotation and pixel ratio reach only
        // the listener, not ExoVideoSize.
        @Override
        public void z(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            LogUtilsV2.i("onVideoSizeChanged width : " + width);
            LogUtilsV2.i("onVideoSizeChanged height : " + height);
            LogUtilsV2.i("onVideoSizeChanged unappliedRotationDegrees : " + unappliedRotationDegrees);
            LogUtilsV2.i("onVideoSizeChanged pixelWidthHeightRatio : " + pixelWidthHeightRatio);
            videoSize = new ExoVideoSize(width, height);
            if (listener != null) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        // STATE_LOADED is reported here as well as from the ready-state and ended branches, so the
        // reporter can get it more than once for one source.
        @Override
        public void M(AnalyticsListener.EventTime eventTime, Surface surface) {
            LogUtilsV2.i("onRenderedFirstFrame : " + surface);
            if (listener != null) {
                listener.onFirstFrameRendered();
            }

            if (stateListener != null) {
                stateListener.report(PlaybackReporter.STATE_LOADED);
            }
        }

        @Override
        public void H(AnalyticsListener.EventTime eventTime, int repeatMode) {
            LogUtilsV2.i("onRepeatModeChanged eventTime : " + eventTime);
        }

        @Override
        public void y(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            LogUtilsV2.i("onBandwidthEstimate eventTime : " + eventTime);
        }

        @Override
        public void i(AnalyticsListener.EventTime eventTime, Metadata metadata) {
            LogUtilsV2.i("onMetadata eventTime : " + eventTime);
        }

        @Override
        public void s(AnalyticsListener.EventTime eventTime) {
            j6.a_2.m(this, eventTime);
        }

        @Override
        public void m(AnalyticsListener.EventTime eventTime, boolean shuffleModeEnabled) {
            LogUtilsV2.i("onShuffleModeChanged eventTime : " + eventTime);
        }

        // Only logs; the listener is told of errors by D in playerListener.
        @Override
        public void w(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
            LogUtilsV2.i("onPlayerError eventTime : " + eventTime);
        }

        @Override
        public void n(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
            LogUtilsV2.i("onDroppedVideoFrames eventTime : " + eventTime);
        }

        @Override
        public void I(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onDrmKeysLoaded eventTime : " + eventTime);
        }

        @Override
        public void r(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onSeekStarted eventTime : " + eventTime);
        }

        @Override
        public void N(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onReadingStarted eventTime : " + eventTime);
        }

        @Override
        public void A(AnalyticsListener.EventTime eventTime, int trackType, Format format) {
            LogUtilsV2.i("onDecoderInputFormatChanged eventTime : " + eventTime);
        }

        @Override
        public void G(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, l7.c_2 trackSelections) {
            LogUtilsV2.i("onTracksChanged eventTime : " + eventTime);
        }

        @Override
        public void D(AnalyticsListener.EventTime eventTime, int reason) {
            LogUtilsV2.i("onPositionDiscontinuity eventTime : " + eventTime);
        }

        @Override
        public void K(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            LogUtilsV2.i("onDownstreamFormatChanged eventTime : " + eventTime);
        }

        @Override
        public void t(AnalyticsListener.EventTime eventTime, int trackType, m6.c_2 decoderCounters) {
            LogUtilsV2.i("onDecoderDisabled eventTime : " + eventTime);
        }

        @Override
        public void l(AnalyticsListener.EventTime eventTime, int value1, int value2) {
            j6.a_2.I(this, eventTime, value1, value2);
        }

        @Override
        public void u(AnalyticsListener.EventTime eventTime, int audioSessionId) {
            LogUtilsV2.i("onAudioSessionId eventTime : " + eventTime);
        }

        @Override
        public void a(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            LogUtilsV2.i("onLoadCompleted eventTime : " + eventTime);
        }

        @Override
        public void v(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onDrmKeysRemoved eventTime : " + eventTime);
        }

        @Override
        public void f(AnalyticsListener.EventTime eventTime) {
            LogUtilsV2.i("onDrmKeysRestored eventTime : " + eventTime);
        }
    };

    @Override
    public void init() {

    }

    /**
     * Reads the clock, not the player, so the result follows the startAt and stopAt calls made
     * elsewhere in this class.
     */
    @Override
    public long getCurrentPosition2() {
        return positionTracker.getPosition();
    }

    /**
     * A null surface is stored but not passed to the player; only non-null surfaces reach
     * player.h.
     */
    @Override
    public void setSurface2(Surface surface) {
        LogUtilsV2.i("setSurface : " + surface);
        this.surface = surface;

        if (surface != null) {
            player.h(surface);
        }
    }

    /**
     * Takes effect at once through player.e and is also kept for the next first-ready branch.
     * Focus is requested only when unmuting while prepared and isPlaying is true; muting makes no
     * focus call.
     */
    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (!muted) {
            player.e(1f);
        } else {
            player.e(0f);
        }

        if (prepared && !muted && isPlaying()) {
            AudioFocus.request(context);
        }
    }

    @Override
    public void setListener(IVideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty path sends a RuntimeException to onError and returns, leaving prepared, the
     * surface and the player's current source as they were.
     */
    @Override
    public void setDataSource(String path) {
        LogUtilsV2.i("prepare : " + path);

        if (TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onError(new RuntimeException("video url is empty. "));
            }

            return;
        }

        // Clearing this before the new source is given to player.H makes the next STATE_READY run
        // the one-time prepare branch.
        prepared = false;

        if (surface != null) {
            player.h(surface);
        }

        // Each call builds a new ExtractorMediaSource on the shared data source factory; Uri.parse
        // does not validate the path.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).a(Uri.parse(path));

        player.H(mediaSource);
    }

    /**
     * Only resets the clock; no player call is made here.
     */
    @Override
    public void prepare() {
        positionTracker.reset();
    }

    @Override
    public void prepareAsync2() {

    }

    @Override
    public void release2() {

    }

    /**
     * Passes false to player.G and then stops the clock at its own current reading before onPause.
     * start does not touch the clock; only a later ready-state callback calls startAt again.
     */
    @Override
    public void pause() {
        LogUtilsV2.i("pause ");

        player.G(false);
        positionTracker.stopAt(positionTracker.getPosition());
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Only the video size and prepared flag are cleared; the listener, reporter, surface and clock
     * are left as they are.
     */
    @Override
    public void release() {
        player.release();
        videoSize = null;
        prepared = false;
    }

    /**
     * The order matters to listeners. onBeforeReset runs before any player call. The player is
     * then stopped and sought to 0, and STATE_STOPPED is reported. onAfterReset runs only after
     * prepared is cleared. The clock is stopped at the getTotalBufferedDuration value but not
     * reset; prepare or the next first-ready branch resets it.
     */
    @Override
    public void reset() {
        positionTracker.stopAt(getTotalBufferedDuration());

        if (listener != null) {
            listener.onBeforeReset();
        }

        LogUtilsV2.i("reset ");
        player.G(false);
        player.stop();
        player.seekTo(0);
        videoSize = null;

        if (stateListener != null) {
            stateListener.report(PlaybackReporter.STATE_STOPPED);
        }

        prepared = false;

        if (listener != null) {
            listener.onAfterReset();
        }
    }

    /**
     * The clock is stopped at the target before the player is asked to seek, and onSeek fires
     * after both; the clock resumes only when a ready state with playWhenReady true follows.
     */
    @Override
    public void seekTo(long timeMs) {
        LogUtilsV2.i("seekTo : " + timeMs);
        positionTracker.stopAt(timeMs);

        player.seekTo(timeMs);
        if (listener != null) {
            listener.onSeek();
        }
    }

    /**
     * Passes true to player.G and notifies onStart; the clock and audio focus are handled by the
     * ready-state callback.
     */
    @Override
    public void start() {
        LogUtilsV2.i("start ");
        player.G(true);

        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Unlike reset, this makes no listener calls and no seek, and it leaves the clock and video
     * size alone. prepared is cleared, so the next ready state runs the one-time branch again.
     */
    @Override
    public void stop() {
        LogUtilsV2.i("stop ");

        player.G(false);
        player.stop();
        if (stateListener != null) {
            stateListener.report(PlaybackReporter.STATE_STOPPED);
        }
        prepared = false;
    }

    /**
     * Stores the PlaybackReporter that receives STATE_LOADING, STATE_LOADED and STATE_STOPPED;
     * passing null turns the reports off.
     */
    @Override
    public void setDataSourceFactory(PlaybackReporter stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * True only in STATE_READY with player.P() also true; buffering, idle and ended states always
     * give false.
     */
    @Override
    public boolean isPlaying() {
        return player.getPlaybackState() == Player.STATE_READY
                && player.P();
    }

    @Override
    public ExoVideoSize getVideoSize() {
        return videoSize;
    }

    /**
     * Read straight from the player on each call, unlike getCurrentPosition2; the ended branch
     * passes this value to the clock's stopAt.
     */
    @Override
    public long getDuration() {
        return player.f();
    }

    @Override
    public long getBufferedPosition() {
        return player.v();
    }

    /**
     * reset also uses this value as the position at which it stops the clock.
     */
    @Override
    public long getTotalBufferedDuration() {
        return player.y();
    }
}
