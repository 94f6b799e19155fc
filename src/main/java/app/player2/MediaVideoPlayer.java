/*
 * Wraps an Android MediaPlayer behind IVideoPlayer, turning start, pause, seek and prepare
 * requests into messages handled on the main looper. Each request re-posts itself every DELAY_MS
 * until the integer state allows the operation. setDataSource installs the MediaPlayer callbacks,
 * moves to STATE_INITIALIZED and posts MSG_PREPARE. That message waits for a surface and calls
 * prepareAsync, and onPrepared then moves to STATE_PREPARED so MSG_START can run. The
 * PlaybackClock is started and stopped around playback, pauses and seeks, and getCurrentPosition2
 * reads it. A release or reset issued while preparing leaves the teardown to onPrepared.
 */
package app.player2;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.dordeno.xyvideoplayer.library.ExoVideoSize;
import com.dordeno.xyvideoplayer.library.IVideoPlayer;
import com.dordeno.xyvideoplayer.library.IVideoPlayerListener;
import com.dordeno.xyvideoplayer.library.utils.SmartHandler;

import playback.PlaybackClock;
import playback.PlaybackReporter;

public class MediaVideoPlayer implements IVideoPlayer {

    /**
     * When true, the next onSeekComplete posts MSG_START and clears it; a successful MSG_START
     * also clears it.
     */
    public volatile boolean pendingStart = false;
    /**
     * Set once the first frame is seen, either from MEDIA_INFO_VIDEO_RENDERING_START or from
     * position polling in MSG_PROGRESS; reset clears it so detection runs again for the next
     * source.
     */
    public boolean videoRendering = false;
    /**
     * Set by release during STATE_PREPARING; onPrepared then tears the prepared player down
     * instead of using it.
     */
    public volatile boolean releasePending = false;
    public static final String TAG = "c";
    /**
     * Values held in state and tested by canStart, isInitialized, isActive and isPlaying;
     * STATE_STOPPED, set by stop, passes none of those checks.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_INITIALIZED = 2;
    public static final int STATE_PREPARING = 3;
    public static final int STATE_PREPARED = 4;
    public static final int STATE_STARTED = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_STOPPED = 7;
    public static final int STATE_COMPLETED = 8;

    /**
     * Message codes for handleListener; each handled case first removes queued copies of its own
     * code, so at most one of each waits in the queue.
     */
    public static final int MSG_INIT = 0x65;
    public static final int MSG_PREPARE = 0x66;
    public static final int MSG_START = 0x67;
    public static final int MSG_PAUSE = 0x68;
    public static final int MSG_SEEK = 0x69;
    public static final int MSG_PROGRESS = 0x6b;

    /**
     * Retry interval in milliseconds for messages whose operation the current state does not yet
     * allow.
     */
    public static final int DELAY_MS = 50;
    public PlaybackClock tracker;
    public IVideoPlayerListener listener;
    public PlaybackReporter reporter;
    public Surface surface;
    public MediaPlayer mediaPlayer;
    public ExoVideoSize videoSize;
    /**
     * Starts at STATE_IDLE; setDataSource must move it to STATE_INITIALIZED before MSG_PREPARE can
     * act.
     */
    public int state = STATE_IDLE;
    public SmartHandler handler;
    public SmartHandler.SmartHandleListener handleListener = new SmartHandler.SmartHandleListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs only from PREPARED, PAUSED or COMPLETED, then starts first-frame polling
                // and the clock at the current position. Otherwise, unless already started, it
                // retries: a start issued while preparing fires about every 50 ms until onPrepared
                // sets STATE_PREPARED.
                case MSG_START: {
                    handler.removeMessages(MSG_START);
                    if (canStart()) {
                        Log.i(TAG, "player start");
                        mediaPlayer.start();
                        state = STATE_STARTED;
                        if (reporter != null) reporter.onStateChanged(PlaybackReporter.READY);
                        pendingStart = false;
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        if (listener != null) listener.onPrepared(); // 实际已开始
                        tracker.start(getTotalBufferedDuration());
                    } else {
                        // 播放中调用start
                        if (!isPlaying()) {
                            handler.sendEmptyMessageDelayed(MSG_START, DELAY_MS);
                        }
                    }
                    break;
                }
                case MSG_PAUSE: {
                    handler.removeMessages(MSG_PAUSE);
                    // Queued starts are dropped too, so a start still retrying cannot resume
                    // playback after this pause.
                    handler.removeMessages(MSG_START);

                    // Only a started player pauses; the clock stops at the current position.
                    if (isPlaying()) {
                        Log.i(TAG, "player pause");
                        mediaPlayer.pause();
                        state = STATE_PAUSED;
                        if (reporter != null) reporter.onStateChanged(PlaybackReporter.READY);
                        if (listener != null) listener.onBufferingEnd();
                        tracker.stop(getTotalBufferedDuration());
                    }
                    break;
                }
                case MSG_SEEK: {
                    handler.removeMessages(MSG_SEEK);
                    // Seeks only when prepared, started, paused or completed; otherwise the target
                    // in arg1 is re-sent after DELAY_MS.
                    if (!isActive()) {
                        sendSeekMessage(msg.arg1, DELAY_MS);
                    } else {
                        Log.i(TAG, "player seekto : " + msg.arg1);
                        mediaPlayer.seekTo(msg.arg1);
                    }
                    break;
                }
                case MSG_PREPARE: {
                    handler.removeMessages(MSG_PREPARE);
                    // Waits in STATE_INITIALIZED until a data source exists; an invalid surface
                    // reports an error and ends the retry loop for good.
                    if (isInitialized()) {
                        Log.i(TAG, "player prepareAsync");
                        if (surface == null) {
                            // Waits for setSurface2 to provide a surface.
                            handler.sendEmptyMessageDelayed(MSG_PREPARE, DELAY_MS);
                            return;
                        }
                        if (!surface.isValid()) {
                            if (listener != null) {
                                listener.onError(new IllegalStateException("surface is invalid"));
                            }
                            return;
                        } else {
                            try {
                                mediaPlayer.setSurface(surface);
                                mediaPlayer.prepareAsync();
                            } catch (IllegalStateException e) {
                                Log.i(TAG, "player prepareAsync failed");
                            }
                        }
                        // Set even when prepareAsync threw IllegalStateException, which is only
                        // logged.
                        state = STATE_PREPARING;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_PREPARE, DELAY_MS);
                    }
                    break;
                }
                // Polls the position with no delay until it passes 1 ms, as a second way to detect
                // the first frame next to MEDIA_INFO_VIDEO_RENDERING_START. Polling ends when
                // videoRendering is set or the state leaves STATE_STARTED.
                case MSG_PROGRESS: {
                    handler.removeMessages(MSG_PROGRESS);
                    if (!isPlaying()) {
                        return;
                    }
                    int position = mediaPlayer.getCurrentPosition();
                    if (!videoRendering && position > 1 && listener != null) {
                        listener.onCompletion();
                        videoRendering = true;
                    } else {
                        if (!videoRendering) {
                            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 0);
                        }
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Stops the clock before seeking while started, and onSeekComplete restarts it. A new call
     * replaces any queued seek, so only the latest target is kept; the long position is cast to
     * int to fit arg1.
     */
    public final void sendSeekMessage(long position, int delay) {
        if (isPlaying()) {
            tracker.stop(getTotalBufferedDuration());
        }
        handler.removeMessages(MSG_SEEK);
        Message message = new Message();
        message.what = MSG_SEEK;
        message.arg1 = (int) position;
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public void setMuted(boolean muted) {
        // Mute sets both channels to 0 and unmute to full volume 1; an earlier custom volume is
        // not restored.
        if (muted) {
            mediaPlayer.setVolume(0f, 0f);
        } else {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    @Override
    public ExoVideoSize getVideoSize() {
        return videoSize;
    }

    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "onError : " + what);
            if (listener != null) listener.onError(
                    new RuntimeException("MediaPlayer error : " + what));
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            Log.i(TAG, "onPrepared : ");
            // release() or reset() ran during STATE_PREPARING, when the player could not be torn
            // down. The teardown happens here once preparation ends, on a separate thread so it
            // does not block the callback. After reset() the prepared player is no longer the
            // field's.
            if (releasePending || player != mediaPlayer) {
                // Release was requested while preparing; free the player off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        player.stop();
                        player.reset();
                        player.release();
                    }
                }).start();
                // Only a release of the current player clears the flag; for a player replaced by
                // reset, releasePending is left as it is.
                if (player == mediaPlayer) releasePending = false;
            } else {
                // The clock restarts from zero for the new source, and the size is reported with
                // -1 and -1.0f as the last two arguments.
                tracker.reset();
                tracker.start(0);
                videoSize = new ExoVideoSize(player.getVideoWidth(), player.getVideoHeight());
                if (listener != null) {
                    listener.onPlayerCreated(MediaVideoPlayer.this);
                    listener.onVideoSizeChanged(player.getVideoWidth(), player.getVideoHeight(), -1, -1.0f);
                }
                state = STATE_PREPARED;
                if (reporter != null) reporter.onStateChanged(PlaybackReporter.READY);
            }
        }
    };

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "onCompletion : ");
            // Stops the clock at the full duration; STATE_COMPLETED still lets MSG_START replay.
            tracker.stop(mp.getDuration());
            state = STATE_COMPLETED;
            if (reporter != null) reporter.onStateChanged(PlaybackReporter.ENDED);
            if (listener != null) listener.onRenderStart();
        }
    };

    public MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.i(TAG, "onSeekComplete : ");
            if (listener != null) {
                listener.onBufferingStart();
            }
            if (reporter != null) reporter.onStateChanged(PlaybackReporter.READY);
            // Restarts the clock from the new position only if still started, matching the stop in
            // sendSeekMessage, then runs any start deferred through pendingStart.
            if (isPlaying()) {
                tracker.start(mp.getCurrentPosition());
            }
            if (pendingStart) {
                handler.sendEmptyMessage(MSG_START);
                pendingStart = false;
            }
        }
    };

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    public MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Setting videoRendering here also stops MSG_PROGRESS polling; buffering start and end
            // map to loading changes and reporter BUFFERING or READY, and every code returns true.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Log.i(TAG, "onVideoStartRender : ");
                if (listener != null) listener.onCompletion();
                videoRendering = true;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (listener != null) listener.onLoadingChanged(true);
                if (reporter != null) reporter.onStateChanged(PlaybackReporter.BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (listener != null) listener.onLoadingChanged(false);
                if (reporter != null) reporter.onStateChanged(PlaybackReporter.READY);
            }
            return true;
        }
    };

    public MediaVideoPlayer() {
        mediaPlayer = new MediaPlayer();
        // Bound to the main looper, so every queued operation runs on the main thread.
        handler = new SmartHandler(Looper.getMainLooper());
        handler.setListener(handleListener);
        tracker = new PlaybackClock();
    }

    public final boolean canStart() {
        return (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    public final boolean isInitialized() {
        return (state == STATE_INITIALIZED);
    }

    /**
     * getTotalBufferedDuration also returns 0 outside these states.
     */
    public final boolean isActive() {
        return (state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    @Override
    public void setSurface2(Surface surface) {
        Log.i(TAG, "setSurface : " + surface);
        this.surface = surface;
        if (mediaPlayer != null && state != STATE_IDLE) {
            if (surface != null && surface.isValid()) {
                mediaPlayer.setSurface(this.surface);
            }
        }
    }

    @Override
    public void setDataSource(String url) {
        // A null or empty url reports an error and leaves the state unchanged, so no prepare is
        // posted.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) listener.onError(new RuntimeException("video url is empty. "));
            return;
        }
        try {
            // Listeners go in before the data source, so they are in place when preparation runs.
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setDataSource(url);
            state = STATE_INITIALIZED;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onError(new RuntimeException("setDataSource failed", e));
            return;
        }
        // This is posted only once setDataSource has succeeded. It then re-posts every DELAY_MS while the
        // state is not STATE_INITIALIZED.
        handler.sendEmptyMessage(MSG_PREPARE);
    }

    @Override
    public void setListener(IVideoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare() {
        tracker.reset();
    }

    @Override
    public void prepareAsync2() {
        tracker.suspend();
    }

    @Override
    public void release() {
        // Teardown is deferred to onPrepared while preparing. Queued messages are cleared on
        // both paths.
        if (state == STATE_PREPARING) {
            this.releasePending = true;
            handler.removeCallbacksAndMessages(null);
            if (reporter != null) reporter.onStateChanged(PlaybackReporter.RELEASING);
        } else {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeCallbacksAndMessages(null);
            if (reporter != null) reporter.onStateChanged(PlaybackReporter.IDLE);
        }
        videoSize = null;
        // Set on the deferred path too, so isPlaying and canStart are false while onPrepared
        // finishes the teardown.
        state = STATE_IDLE;
    }

    @Override
    public void release2() {
        tracker.resume();
    }

    @Override
    public void init() {
    }

    @Override
    public void reset() {
        tracker.stop(getTotalBufferedDuration());
        if (listener != null) listener.onStart();
        Log.i(TAG, "reset ");
        handler.removeCallbacks(null);
        videoRendering = false;
        // When preparing, onPrepared stops, resets and releases the old player, not just resets
        // it. A new player takes its place.
        if (state == STATE_PREPARING) {
            mediaPlayer = new MediaPlayer();
            if (reporter != null) reporter.onStateChanged(PlaybackReporter.RELEASING);
        } else {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (reporter != null) reporter.onStateChanged(PlaybackReporter.IDLE);
        }
        // Drops every queued message, including retries posted before reset.
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        videoSize = null;
        if (listener != null) {
            listener.onRelease();
        }
    }

    @Override
    public void setDataSourceFactory(PlaybackReporter factory) {
        this.reporter = factory;
    }

    @Override
    public void seekTo(long position) {
        sendSeekMessage(position, 0);
    }

    @Override
    public void start() {
        handler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void pause() {
        handler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop ");
        mediaPlayer.stop();
        state = STATE_STOPPED;
        if (reporter != null) reporter.onStateChanged(PlaybackReporter.IDLE);
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public long getTotalBufferedDuration() {
        try {
            if (isActive()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getCurrentPosition2() {
        return this.tracker.getPlayedDuration();
    }
}
