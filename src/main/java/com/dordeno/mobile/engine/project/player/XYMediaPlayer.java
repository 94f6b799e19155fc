/*
 * Runs a preview clock over an engine PlayerStream and reports each change to one Handler.
 * attachPlayerStream stores the stream, resets the play range to the whole duration and clamps the
 * start position. play then starts a chain of ticker posts, each TICK_MS apart, and each tick
 * moves position by TICK_MS times playSpeed. Every state change posts a StatusInfo (position, seek
 * target, clip index, caller tag) to the handler, and position changes also post a progress
 * message. A stream must be attached before play or seek succeed: without one they return false,
 * and seek records forceSeek; release drops the stream and stops the clock.
 */
package com.dordeno.mobile.engine.project.player;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.dordeno.mobile.engine.entity.VeRange;

import jallarix.engine.base.QDisplayContext;
import jallarix.engine.base.QSessionState;
import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QBitmap;
import jallarix.utils.QSize;
import params.AsyncParams;
import params.StatusInfo;
import stream.PlayerStream;

/**
 * The preview player over a storyboard's stream. It keeps the play state, the position (a clock
 * that advances in real time while playing) and the play range, and sends each change to the
 * preview's handler: 4097 ready, 4099 playing (each tick), 4100 paused, 4098 stopped at the end,
 * and 4197 with the position for the position listeners. Frames are drawn by the engine's
 * renderer, which this build does not have: frame grabs answer the engine's "not supported".
 */
public class XYMediaPlayer {
    public static final int MSG_READY = 4097;
    public static final int MSG_STOPPED = 4098;
    public static final int MSG_PLAYING = 4099;
    public static final int MSG_PAUSED = 4100;
    public static final int MSG_PROGRESS = 4197;
    /**
     * Return codes of the int-returning calls, where 0 means success: ERR_NOT_READY when no stream
     * is attached, ERR_NOT_SUPPORTED from the frame grabs.
     */
    public static final int ERR_NOT_READY = 0x800003;
    public static final int ERR_NOT_SUPPORTED = 0x800006;
    /**
     * Serves as both the post delay and the base step of position, so at playSpeed 2 each tick
     * moves 80 ms of media in 40 ms of real time.
     */
    public static final int TICK_MS = 40;

    /**
     * Told when a seek sets a new target time.
     */
    public interface Request {
        void onSeekTimeChanged(int time);
    }

    /**
     * The engine player's stream; null until initPlayer and after release.
     */
    public volatile PlayerStream player;
    /**
     * isPlayerActiveReady gates play and seek and is cleared by deactiveStream; isPlayerReady is
     * read only by getState.
     */
    public volatile boolean isPlayerReady;
    public volatile boolean isPlayerActiveReady;
    public Handler handler;
    public Request request;
    public QDisplayContext displayContext;
    public SurfaceHolder surfaceHolder;
    /**
     * tick writes playing and position on the handler's thread, hence volatile.
     */
    public volatile boolean playing;
    public volatile int position;
    /**
     * Last requested seek target, unclamped, so it can lie outside the play range; it is sent in
     * every StatusInfo.
     */
    public int seekTime;
    /**
     * Multiplier of TICK_MS per tick; setPlaySpeed turns zero or negative values into 1.
     */
    public int playSpeed = 1;
    public boolean looping;
    /**
     * Set when a seek arrives with no active stream, cleared by the next seek that goes through;
     * read by needForceSeek.
     */
    public boolean forceSeek;
    public VeRange playRange;
    /**
     * Caller tag from the last play, reused by the messages that tick sends.
     */
    public int bizPlayerFrom;
    /**
     * One shared instance, so that removeCallbacks in pauseClock cancels exactly the pending tick.
     */
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public void setRequest(Request request) {
        this.request = request;
    }

    public boolean initPlayer(PlayerStream stream, Handler handler, int progress, QDisplayContext context,
                              SurfaceHolder holder, int bizPlayerFrom) {
        this.handler = handler;
        return attachPlayerStream(stream, handler, progress, context, holder, bizPlayerFrom);
    }

    public boolean attachPlayerStream(PlayerStream stream, Handler handler, int progress, QDisplayContext context,
                                      SurfaceHolder holder, int bizPlayerFrom) {
        if (stream == null) {
            return false;
        }
        this.handler = handler;
        player = stream;
        displayContext = context;
        surfaceHolder = holder;
        // Every attach replaces any earlier range with (0, duration) before clamping: with a
        // duration of 10000 and progress 12000, position becomes 10000.
        playRange = new VeRange(0, stream.getDuration());
        position = clamp(progress);
        seekTime = position;
        isPlayerReady = true;
        isPlayerActiveReady = true;
        send(MSG_READY, bizPlayerFrom, false);
        return true;
    }

    /**
     * Reuses the handler from an earlier initPlayer; if none was set, send and sendProgress drop
     * every message.
     */
    public boolean rebindPlayerStream(PlayerStream stream, int reSeekTime, QDisplayContext context,
                                      SurfaceHolder holder, int bizPlayerFrom) {
        return attachPlayerStream(stream, handler, reSeekTime, context, holder, bizPlayerFrom);
    }

    public void markReady(int flag) {
        isPlayerReady = true;
    }

    /**
     * Stops the clock without sending a message; only attachPlayerStream sets the active flag
     * back, so play and seek fail until then.
     */
    public void deactiveStream(int bizPlayerFrom) {
        pauseClock();
        isPlayerActiveReady = false;
    }

    public boolean play(IPlayerObserverCallback callback, boolean notifyObserver, int bizPlayerFrom) {
        if (player == null || !isPlayerActiveReady) {
            return false;
        }
        // Playing from at or past the end restarts at the range start: with range (2000, 3000) and
        // position 5000, play starts at 2000.
        if (position >= rangeEnd()) {
            position = rangeStart();
        }
        this.bizPlayerFrom = bizPlayerFrom;
        // A second play while already playing only re-sends MSG_PLAYING and does not start a
        // second ticker chain.
        if (!playing) {
            playing = true;
            postTick();
        }
        send(MSG_PLAYING, bizPlayerFrom, notifyObserver);
        return true;
    }

    public boolean pause(IPlayerObserverCallback callback, boolean notifyObserver, int bizPlayerFrom) {
        if (player == null) {
            return false;
        }
        // Needs only a stream, not an active one.
        pauseClock();
        send(MSG_PAUSED, bizPlayerFrom, notifyObserver);
        return true;
    }

    public boolean playOrPause(IPlayerObserverCallback callback, boolean notifyObserver, int bizPlayerFrom) {
        return playing ? pause(callback, notifyObserver, bizPlayerFrom) : play(callback, notifyObserver, bizPlayerFrom);
    }

    public int stop(IPlayerObserverCallback callback, boolean notifyObserver, int bizPlayerFrom) {
        if (player == null) {
            return ERR_NOT_READY;
        }
        pauseClock();
        // Stop rewinds to the range start, unlike pause, which keeps the position.
        position = rangeStart();
        send(MSG_STOPPED, bizPlayerFrom, notifyObserver);
        return 0;
    }

    /**
     * Moves the position (kept inside the play range); a seek before the stream is ready is kept
     * and asks for a forced seek once it is.
     */
    public boolean seek(IPlayerObserverCallback callback, int bizPlayerFrom, int time, boolean preview) {
        // The target is stored and the request told before the readiness check, so a deferred seek
        // still reaches the listener.
        seekTime = time;
        if (request != null) {
            request.onSeekTimeChanged(time);
        }
        if (player == null || !isPlayerActiveReady) {
            forceSeek = true;
            return false;
        }
        forceSeek = false;
        position = clamp(time);
        sendProgress();
        // With no ticks running, this MSG_PAUSED is what carries the new position in a StatusInfo.
        if (!playing) {
            send(MSG_PAUSED, bizPlayerFrom, false);
        }
        return true;
    }

    public int syncSeek(IPlayerObserverCallback callback, int bizPlayerFrom, int time, boolean preview) {
        return seek(callback, bizPlayerFrom, time, preview) ? 0 : ERR_NOT_READY;
    }

    public boolean needForceSeek() {
        return forceSeek;
    }

    public int setPlayRange(int start, int length, int bizPlayerFrom) {
        if (player == null) {
            return ERR_NOT_READY;
        }
        // The second argument is a length: start 1000 and length 2000 give rangeEnd 3000.
        updateRange(new VeRange(start, length));
        return 0;
    }

    public void updateRange(VeRange range) {
        if (range == null) {
            return;
        }
        playRange = new VeRange(range.getPosition(), range.getLength());
        // Pulls the position into the new range: with range (1000, 2000), position 500 becomes
        // 1000 and position 4000 becomes 3000.
        position = clamp(position);
    }

    public VeRange getPlayRange() {
        return playRange;
    }

    public int getCurrentPlayerTime() {
        // -1 marks "no stream", as opposed to a real position of 0.
        return player == null ? -1 : position;
    }

    public int getPlayerDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setPlaySpeed(int playSpeed) {
        this.playSpeed = playSpeed <= 0 ? 1 : playSpeed;
    }

    /**
     * The engine's session state: stopped without a stream, running, paused or ready.
     */
    public int getState() {
        if (player == null) {
            return QSessionState.STATUS_TYPE_STOPPED;
        }
        if (playing) {
            return QSessionState.STATUS_TYPE_RUNNING;
        }
        return isPlayerReady ? QSessionState.STATUS_TYPE_PAUSED : QSessionState.STATUS_TYPE_READY;
    }

    /**
     * The storyboard changed under the stream: the player's length and range follow it.
     */
    public int refreshStream(QClip clip, int refreshType, QEffect effect) {
        if (player == null) {
            return ERR_NOT_READY;
        }
        int duration = player.getDuration();
        // Only a range that runs past the new duration is reset: range (0, 8000) with duration
        // 6000 becomes (0, 6000), while a range still inside is kept.
        if (playRange == null || playRange.getPosition() + playRange.getLength() > duration) {
            playRange = new VeRange(0, duration);
        }
        position = clamp(position);
        return 0;
    }

    public int refreshDisplay(int bizPlayerFrom) {
        return player == null ? ERR_NOT_READY : 0;
    }

    public void setDisplayContext(QDisplayContext context) {
        displayContext = context;
    }

    public int lockEffect(QEffect effect) {
        return player == null || effect == null ? ERR_NOT_READY : 0;
    }

    public int unlockEffect(QEffect effect) {
        return player == null || effect == null ? ERR_NOT_READY : 0;
    }

    public QSize getClipFrameSize(QClip clip) {
        // The size is the stream's render target size, the same for every clip.
        if (player == null || player.openParam == null || clip == null) {
            return null;
        }
        return new QSize(player.openParam.mRenderTargetSize.mWidth, player.openParam.mRenderTargetSize.mHeight);
    }

    /**
     * The source size of the clip's media, when the engine knows it.
     */
    public QSize getClipOriginalSize(QClip clip) {
        // Only a clip whose source is a String path is looked up.
        if (clip == null || clip.getSource() == null || !(clip.getSource().getSource() instanceof String)) {
            return null;
        }
        QVideoInfo info = QUtils.getVideoInfo(clip.getEngine(), (String) clip.getSource().getSource());
        return info == null ? null : new QSize(info.get(QVideoInfo.FIELD_WIDTH), info.get(QVideoInfo.FIELD_HEIGHT));
    }

    public QTransformInfo getTransformInfo(QClip clip, QEffect effect) {
        return clip == null || effect == null ? null : new QTransformInfo();
    }

    public int getClipFrame(QClip clip, QBitmap bitmap) {
        return ERR_NOT_SUPPORTED;
    }

    public int getEffectFrame(QEffect effect, QBitmap bitmap) {
        return ERR_NOT_SUPPORTED;
    }

    /**
     * Sends no message and keeps the handler, so a later attach can reuse it.
     */
    public void release() {
        pauseClock();
        player = null;
        isPlayerReady = false;
        isPlayerActiveReady = false;
    }

    /**
     * Sends nothing; each caller that needs a message sends its own.
     */
    public void pauseClock() {
        playing = false;
        if (handler != null) {
            handler.removeCallbacks(ticker);
        }
    }

    public void postTick() {
        if (handler != null) {
            handler.postDelayed(ticker, TICK_MS);
        }
    }

    /**
     * One step of the clock: the position moves on; at the end of the range the player loops or
     * stops.
     */
    public void tick() {
        if (!playing || player == null) {
            return;
        }
        // From position 1000 at playSpeed 2, next is 1080.
        int next = position + TICK_MS * playSpeed;
        // At the end, looping jumps back to the range start and keeps going; otherwise the
        // position stays at the end, progress and MSG_STOPPED go out, and no further tick is
        // posted.
        if (next >= rangeEnd()) {
            if (looping) {
                position = rangeStart();
            } else {
                position = rangeEnd();
                playing = false;
                sendProgress();
                send(MSG_STOPPED, bizPlayerFrom, false);
                return;
            }
        } else {
            position = next;
        }
        sendProgress();
        send(MSG_PLAYING, bizPlayerFrom, false);
        // Each tick posts the next one, continuing the chain that play started.
        postTick();
    }

    public int rangeStart() {
        return playRange == null ? 0 : playRange.getPosition();
    }

    /**
     * With no range the end is the stream duration, which is 0 when no stream is attached.
     */
    public int rangeEnd() {
        if (playRange == null) {
            return getPlayerDuration();
        }
        return playRange.getPosition() + playRange.getLength();
    }

    public int clamp(int time) {
        // With range (0, 10000), -5 becomes 0 and 12000 becomes 10000.
        return Math.max(rangeStart(), Math.min(time, rangeEnd()));
    }

    /**
     * Adds up clip play durations and returns the first clip whose end lies past time. With
     * durations 3000 and 2000, time 3000 gives 1 and any time from 5000 on also gives 1, the last
     * index. A null clip counts as length 0, and an empty storyboard gives -1.
     */
    public int clipIndexAt(int time) {
        PlayerStream stream = player;
        QStoryboard storyboard = stream == null ? null : stream.getStoryboard();
        if (storyboard == null) {
            return -1;
        }
        int start = 0;
        for (int i = 0; i < storyboard.getClipCount(); i++) {
            QClip clip = storyboard.getClip(i);
            int length = clip == null ? 0 : clip.getPlayDuration();
            if (time < start + length) {
                return i;
            }
            start += length;
        }
        return storyboard.getClipCount() - 1;
    }

    public void send(int what, int bizPlayerFrom, boolean notifyObserver) {
        if (handler == null) {
            return;
        }
        // The StatusInfo is built when sent, so it holds the position and clip index of that
        // moment.
        Message msg = Message.obtain(handler, what,
                new StatusInfo(position, seekTime, clipIndexAt(position), bizPlayerFrom, notifyObserver));
        handler.sendMessage(msg);
    }

    public void sendProgress() {
        if (handler != null) {
            // The progress message carries only the position.
            handler.sendMessage(Message.obtain(handler, MSG_PROGRESS, AsyncParams.obtain(position)));
        }
    }
}
