/*
 * Connects an editing storyboard to a native media player. It sizes a display rectangle from the
 * attached IPlayer view, opens a PlayerStream, and then creates an XYMediaPlayer or attaches the
 * stream to an existing one. Engine status messages come back through PlayerHandler on the main
 * looper and are passed on to the seek, position, size and duration listeners. Edit requests
 * arrive as RefreshEvents through refreshListener. Those that cannot run yet wait in
 * observerRegistry until doObserver finds the media player both ready and active-ready. A seek
 * from Control sets a blocking state that blockCheck clears once progress reaches the target,
 * nears the end, or 5 s pass. canNotOperate makes callbacks be ignored and edits be deferred while
 * the player is being built or torn down.
 */
package com.dordeno.mobile.engine.project.player;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.player.from.CreateOrFillPlayerFrom;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType;
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.EngineFacade;

import app.media3.SizeUtil;

import app.player.observer.ObserverRegistry;
import app.player.observer.PlayerFromParams;
import app.player.observer.PlayerOperateParams;
import app.player.observer.PlayerRefreshParams;
import app.player.observer.VEObserverWrapper;

import engine.operate.SeekOperate;

import params.AsyncParams;
import app.player.OperaParams;
import params.StatusInfo;

import stream.PlayerStream;

import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPropertyUtils;
import app.effect4.StoryboardUtils;
import project.util.ProjectManager;

import jallarix.engine.base.QDisplayContext;
import jallarix.engine.base.QSessionStreamOpenParam;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QBitmap;
import jallarix.utils.QBitmapFactory;
import jallarix.utils.QColorSpace;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

public class PlayerAPIImpl implements PlayerAPI {
    public static final String TAG = "PlayerAPIImpl";

    /**
     * Receives the storyboard size, display-rect size and preview size on the main thread after
     * each create, fill or display reset.
     */
    public interface InnerCallBack {
        void onPlayerEvent(int storyboardWidth, int storyboardHeight, int displayWidth, int displayHeight, int previewWidth, int previewHeight);
    }

    public PlayerAPI.Control control;
    /**
     * Set by a Control seek and cleared by blockCheck or by reopen and create requests; each
     * change is announced through onLoadingChanged, and while it is set, playing and pause
     * callbacks reach no seek listener.
     */
    public boolean blocking;
    /**
     * Wall-clock milliseconds when the latest blocking seek began; blockCheck releases the block
     * once more than 5000 ms have passed since then.
     */
    public long blockStartTime;
    /**
     * Target of the pending blocking seek; the XYMediaPlayer Request callback also rewrites it
     * from the engine's thread, hence volatile.
     */
    public volatile int blockingProgress;
    /**
     * Play request deferred until blockCheck releases the block.
     */
    public boolean needSeekAfterBlock;
    /**
     * Last progress accepted from the engine; onPlayerPause writes it after aligning the value to
     * the seek target.
     */
    public int lastProgress;
    public QStoryboard storyboard;
    public PlayerEventListener eventListener;
    public QBitmap qBitmap;
    /**
     * Null until createOrFillPlayer builds it and null again after uninitPlayer or clearPlayer;
     * almost every operation checks it first.
     */
    public volatile XYMediaPlayer xyMediaPlayer;
    /**
     * View-side player set by attachPlayer; it supplies the surface holder and all preview
     * geometry used to compute display rects.
     */
    public IPlayer player;
    /**
     * Second view used only when resetPreviewAndBind is asked to rebind.
     */
    public IFPlayer fPlayer;
    public int storyboardWidth;
    public int storyboardHeight;
    /**
     * Snapshot of player.isSurfaceReady() taken in createOrFillPlayer.
     */
    public boolean surfaceReady;
    /**
     * Duration last pushed to total-progress listeners; 0 means nothing has been pushed, so a new
     * listener gets no immediate call.
     */
    public int totalDuration;
    /**
     * Position passed with the SurfaceChanged create request in onPrepared; written by seekTo and
     * by stream deactivation, and reset to 0 by clearPlayer.
     */
    public int seekTarget;
    /**
     * Position reported by getPlayPosition; written by engine callbacks and, on the main thread,
     * by each Control seek.
     */
    public int currentProgress;
    //是否是directMode模式
    public boolean directModeEnabled = true;
    /**
     * Together with flipped, screenRect and screenRectOffset, selects which IPlayer rect method
     * computes the display area.
     */
    public boolean keepRatio = true;
    public boolean flipped = false;
    public boolean screenRect = false;
    public int screenRectOffset = 0;
    /**
     * Pending operations that wait for a ready media player; doObserver runs them and removes the
     * ones that report completion.
     */
    public ObserverRegistry<VEObserverWrapper> observerRegistry = new ObserverRegistry<>();
    //可视矩形
    public RectF displayRect = new RectF();
    /**
     * True while checkSurfaceReady polls; it makes requestCreateOrFillPlayer and
     * createOrFillPlayer return early instead of starting a second build.
     */
    public volatile boolean checkingSurface = false;
    /**
     * Starts true and becomes false only after a create or rebind; clearPlayer, onPlayEnd and the
     * start of createOrFillPlayer set it back, so events arriving mid-build or after teardown are
     * ignored or queued.
     */
    public volatile boolean canNotOperate = true;

    //总时长回调
    public Output<PlayerTotalProgressListener> totalProgressListeners = new Output<PlayerTotalProgressListener>() {
        @Override
        public void onAdd(PlayerTotalProgressListener item) {
            // A listener added after the duration is known gets it immediately, so it does not
            // wait for the next duration change.
            if (item != null && totalDuration != 0) {
                item.onProgress(totalDuration);
            }
        }
    };

    /**
     * The pool has no core threads, at most one worker and this unbounded queue, so tasks run one
     * at a time in submission order and the worker ends once the queue is empty.
     */
    public LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    public ThreadPoolExecutor taskExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, taskQueue);

    /**
     * Created together with each new XYMediaPlayer and handed to it, so engine messages reach
     * handleMessage on the main thread.
     */
    public PlayerHandler playerHandler = null;

    /**
     * Entry point through which the workspace pushes edits and asks for sizes.
     */
    public PlayerRefreshListener refreshListener = new PlayerRefreshListener() {
        @Override
        public void onRefresh(RefreshEvent event) {
            handleRefreshPlayer(event);
        }

        @Override
        public VeMSize calcScreenSize(VeMSize previewSize) {
            // Null signals that no size can be computed yet, because no view is attached or the
            // preview has a zero dimension.
            if (player == null || previewSize == null || previewSize.width == 0 || previewSize.height == 0) {
                return null;
            }
            // The rect follows the current keepRatio flag, and its float size is truncated to
            // whole pixels.
            RectF rectF = player.getPreviewRect(previewSize.width, previewSize.height, keepRatio);
            return new VeMSize((int) rectF.width(), (int) rectF.height());
        }

        @Override
        public VeMSize getScreenSize() {
            return PlayerAPIImpl.this.getStreamSize();
        }

        @Override
        public IPlayer getPlayer() {
            return PlayerAPIImpl.this.getPlayer();
        }
    };
    public VeMSize playerSize = new VeMSize();
    public VeMSize previewSize = new VeMSize();
    public Output<PlayerSeekCallback> directMode = new Output<>();
    public Output<PlayerPositionListener> positionListeners = new Output<>();
    //大小改变回调（添加listener会立即回调一次）
    public Output<SizeListener> sizeListeners = new Output<SizeListener>() {
        @Override
        public void onAdd(SizeListener item) {
            //可视矩形
            if (item != null && displayRect != null) {
                // Replays the current visible rect, so a listener added late starts with the
                // existing layout.
                item.onSizeChanged(displayRect);
            }
        }
    };

    /**
     * Passed to XYMediaPlayer play, pause and seek calls; when the engine hands back an observer,
     * it is routed through handleDoObserverOperate.
     */
    public IPlayerObserverCallback observerCallback = new IPlayerObserverCallback() {
        @Override
        public void onObserverReady(@NonNull VEObserverWrapper observer) {
            Log.i("TestPlayerLog", " PlayerAPIImpl ParamsNormal addObserver observer = " + (observer == null ? "null" : observer.getParams()));
            handleDoObserverOperate(observer);
        }
    };

    public InnerCallBack callBack;

    public PlayerAPIImpl(InnerCallBack innerCallBack, boolean isDirectMode) {
        callBack = innerCallBack;
        directModeEnabled = isDirectMode;
    }

    /**
     * Stores the storyboard and its size but starts nothing unless surfaceChange is set:
     * pre-create builds at once, otherwise the callback is asked to start the build with the given
     * progress.
     */
    @Override
    public void createPlayer(QStoryboard storyboard, IPlayerCreateCallback callback, boolean isPreCreate, boolean surfaceChange, int progress, int bizPlayerFrom) {
        this.storyboard = storyboard;
        VeMSize size = ProjectManager.getStoryboardSize(storyboard);
        // A null size keeps the previous dimensions; createOrFillPlayer refuses to run while
        // either dimension is 0.
        if (size != null) {
            this.storyboardWidth = size.width;
            this.storyboardHeight = size.height;
        }
        if (surfaceChange) {
            if (isPreCreate) {
                requestCreateOrFillPlayer(CreateOrFillPlayerFrom.fillStoryBoard, bizPlayerFrom, progress);
            } else {
                notifyPlayerCreate(callback, new OperaParams(CreateOrFillPlayerFrom.fillStoryBoard, progress));
            }
        }
    }


    @Override
    public QSize getFrameSize(int index) {
        // Reads from the storyboard, which must have been set by createPlayer before this is
        // called.
        return xyMediaPlayer != null ? xyMediaPlayer.getClipFrameSize(storyboard.getClip(index)) : null;
    }


    @Override
    public PlayerAPI.Control getControl() {
        // Built once on first request and cached, so every caller shares the same Control.
        if (control == null) {
            control = new PlayerAPI.Control() {
                // Clamps negative times to 0 and pauses a playing player first, abandoning the
                // call if that pause fails. When a seek is needed it enters the blocking state,
                // records the target and the deferred play, and sends a SeekOperate through the
                // workspace. Listeners always get onSeekStart on the main thread.
                @Override
                public void seekWithWorkSpace(int time, SeekBoy seekBoy, int bizPlayerFrom, boolean playAfterSeek, IQEWorkSpace iqeWorkSpace) {
                    Log.i("TestPlayerLog", "circle seek() called with: time = [" + time + "], seekBoy = [" + seekBoy + "], playAfterSeek = [" + playAfterSeek + "]");
                    if (time < 0) {
                        time = 0;
                    }
                    // isSeeking returns the player's playing state, so this branch pauses playback
                    // before seeking.
                    if (isSeeking()) {
                        boolean pause = pause();
                        Log.i("TestPlayerLog", " PlayerAPIImpl pause = " + pause);
                        if (!pause) {
                            return;
                        }
                    }
                    int currTime = getCurrentPlayerTime();
                    // A target of 0 always seeks, even when the player already reports 0.
                    boolean needSeek = (currTime != time || time == 0);
                    Log.i("TestPlayerLog", " PlayerAPIImpl currTime = " + currTime + ", needSeek = " + needSeek + ", finalTime = " + time);
                    // The engine can demand a seek even when the times match, but only while the
                    // player accepts operations.
                    if (xyMediaPlayer != null && !canNotOperate && xyMediaPlayer.needForceSeek()) {
                        needSeek = true;
                    }
                    if (needSeek) {
                        // Only the first seek of a blocking period announces loading; later seeks
                        // just move the target and restart the 5000 ms window.
                        if (!blocking) {
                            blocking = true;
                            for (PlayerSeekCallback mode : directMode) {
                                mode.onLoadingChanged(blocking);
                            }
                        }
                        blockStartTime = System.currentTimeMillis();
                        blockingProgress = time;
                        // The play request is held until blockCheck releases the block, so
                        // playback starts from the new position.
                        needSeekAfterBlock = playAfterSeek;
                        // Without a workspace the block is still entered and is released only by a
                        // later engine callback that passes blockCheck.
                        if (iqeWorkSpace != null) {
                            BaseOperate seekOperate = new SeekOperate(time, seekBoy, playAfterSeek);
                            seekOperate.setBizPlayerFrom(bizPlayerFrom);
                            iqeWorkSpace.execute(seekOperate);
                        }
                    }
                    final int finalTime = time;
                    // currentProgress changes on the main thread, so getPlayPosition can return
                    // the old value until this runs.
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            currentProgress = finalTime;
                            for (PlayerSeekCallback mode : directMode) {
                                mode.onSeekStart(finalTime, seekBoy, bizPlayerFrom);
                            }
                        }
                    });
                    // When no seek was issued, no engine callback will trigger the deferred play,
                    // so playback starts here.
                    if (!needSeek && playAfterSeek) {
                        getControl().play();
                    }
                }

                // Same as seekWithWorkSpace with bizPlayerFrom fixed to 1.
                @Override
                public void seekWithSync(int time, SeekBoy seekBoy, boolean playAfterSeek, IQEWorkSpace iqeWorkSpace) {
                    seekWithWorkSpace(time, seekBoy, 1, playAfterSeek, iqeWorkSpace);
                }

                @Override
                public void seekToPosition(int time, SeekBoy seekBoy, IQEWorkSpace iqeWorkSpace) {
                    seekWithOffset(time, seekBoy, 1, iqeWorkSpace);
                }

                // Seek without playing afterwards.
                @Override
                public void seekWithOffset(int time, SeekBoy seekBoy, int bizPlayerFrom, IQEWorkSpace iqeWorkSpace) {
                    seekWithWorkSpace(time, seekBoy, bizPlayerFrom, false, iqeWorkSpace);
                }

                @Override
                public void setRange(int clipIndex, int effectIndex, boolean playAfterSeek) {
                    applyEffect(clipIndex, effectIndex, playAfterSeek, null);
                }

                // Pauses, refreshes the clip's stream with the given effect, optionally seeks,
                // then redraws. The seek target is capped at duration − 2: with a 10000 ms
                // storyboard, effectIndex 12000 seeks to 9998. A negative effectIndex skips the
                // seek.
                @Override
                public void applyEffect(int clipIndex, int effectIndex, boolean playAfterSeek, QEffect effect) {
                    if (xyMediaPlayer == null) {
                        return;
                    }
                    xyMediaPlayer.pause(observerCallback, true, 1);
                    QClip clip = storyboard.getClip(clipIndex);
                    xyMediaPlayer.refreshStream(clip, 11, effect);
                    if (effectIndex >= 0) {
                        int finalTime = effectIndex > storyboard.getDuration() - 2 ? storyboard.getDuration() - 2 : effectIndex;
                        directSeekPlayer(finalTime, playAfterSeek, SeekBoy.ENGINE, true, 1);
                    }
                    xyMediaPlayer.refreshDisplay(1);
                }

                // Sets the play range to start 0 with the storyboard's whole duration as its
                // length.
                @Override
                public void clear() {
                    isInRange(0, storyboard.getDuration());
                }

                @Override
                public void refresh() {
                    selectClip(1);
                }

                // Forwards (clipIndex, effectIndex) as start and length of the play range; true
                // when the engine returns 0.
                @Override
                public boolean isInRange(int clipIndex, int effectIndex) {
                    return isPositionInClip(clipIndex, effectIndex, 1);
                }

                // Previewing seek with no SeekBoy; plays afterwards if asked.
                @Override
                public void setTrackEnabled(int time, boolean playAfterSeek) {
                    directSeekPlayer(time, playAfterSeek, null, true, 1);
                }

                @Override
                public boolean isPositionInClip(int position, int clipIndex, int bizPlayerFrom) {
                    if (xyMediaPlayer == null) {
                        return false;
                    }
                    // The second argument is the range length, as the TYPE_PLAY_RANGE path shows
                    // by passing end − start.
                    return xyMediaPlayer.setPlayRange(position, clipIndex, bizPlayerFrom) == 0;
                }

                @Override
                public void seekToFrame(int frameIndex) {
                    if (xyMediaPlayer == null) {
                        return;
                    }
                    // The third play argument is the one other call sites fill with bizPlayerFrom;
                    // play() passes 1 here.
                    xyMediaPlayer.play(observerCallback, true, frameIndex);
                }

                @Override
                public boolean pause(int bizPlayerFrom) {
                    Log.i("TestPlayerLog: ", " PlayerAPIImpl pause start");
                    if (null == xyMediaPlayer) {
                        Log.i("TestPlayerLog: ", " PlayerAPIImpl pause null == mXYMediaPlayer ? " + (xyMediaPlayer == null));
                        return false;
                    }
                    // Hands the observer callback to the engine so queued work can resume after
                    // the pause.
                    boolean pause = xyMediaPlayer.pause(observerCallback, true, bizPlayerFrom);
                    Log.i("TestPlayerLog: ", " PlayerAPIImpl pause null == mIPlayerObserverCallback ? " + (observerCallback == null) + ", pause = " + pause);
                    return pause;
                }

                @Override
                public boolean pause() {
                    return pause(1);
                }

                // Reports whether the player is playing; seekWithWorkSpace uses this to decide
                // whether to pause first.
                @Override
                public boolean isSeeking() {
                    if (xyMediaPlayer == null) {
                        return false;
                    }
                    return xyMediaPlayer.isPlaying();
                }

                // Releases and drops the media player through uninitPlayer whenever one exists.
                @Override
                public void setVolume(int volume) {
                    if (xyMediaPlayer == null) {
                        return;
                    }
                    uninitPlayer();
                }

                @Override
                public void play() {
                    seekToFrame(1);
                }

                // Toggles between play and pause, forwarding index as the third argument.
                @Override
                public void selectClip(int index) {
                    if (xyMediaPlayer == null) {
                        return;
                    }
                    xyMediaPlayer.playOrPause(observerCallback, true, index);
                }

                @Override
                public int getCurrentPlayerTime() {
                    if (xyMediaPlayer == null) {
                        return 0;
                    }
                    // A negative engine time falls back to the cached currentProgress.
                    if (xyMediaPlayer.getCurrentPlayerTime() < 0) {
                        return getPlayPosition();
                    }
                    return xyMediaPlayer.getCurrentPlayerTime();
                }

                @Override
                public void setPlaySpeed(int playSpeed) {
                    if (xyMediaPlayer == null) {
                        return;
                    }
                    xyMediaPlayer.setPlaySpeed(playSpeed);
                }

                @Override
                public boolean isLooping() {
                    if (xyMediaPlayer == null) {
                        return false;
                    }
                    return xyMediaPlayer.isLooping();
                }

                @Override
                public int getTotalDuration() {
                    // Length of the engine's current play range, not the storyboard duration; 0
                    // when no range is set.
                    if (xyMediaPlayer == null || xyMediaPlayer.getPlayRange() == null) {
                        return 0;
                    }
                    return xyMediaPlayer.getPlayRange().getLength();
                }

                @Override
                public int getTimeLinePosition() {
                    if (xyMediaPlayer == null) {
                        return 0;
                    }
                    VeRange range = xyMediaPlayer.getPlayRange();
                    if (range == null) {
                        return 0;
                    }
                    return range.getPosition();
                }

                // True when the current time is within 2 ms of the range end: start 1000 and
                // length 5000 give true from 5999.
                @Override
                public boolean isTrimming() {
                    if (xyMediaPlayer == null) {
                        return false;
                    }
                    VeRange range = xyMediaPlayer.getPlayRange();
                    if (range == null) {
                        return false;
                    }
                    int timeLinePos = getCurrentPlayerTime();
                    return timeLinePos > range.getLength() + range.getPosition() - 2;
                }

                // Only notifies seek listeners through onStart; the engine is not touched.
                @Override
                public void updateDisplay() {
                    for (PlayerSeekCallback seekCallback : directMode) {
                        seekCallback.onStart();
                    }
                }

                @Override
                public boolean isPlaying() {
                    return xyMediaPlayer != null && xyMediaPlayer.isPlaying();
                }

                @Override
                public boolean isPrepared() {
                    // Reads the ready flag the engine sets; markReady in onPlayerReady is the call
                    // visible here.
                    return xyMediaPlayer != null && xyMediaPlayer.isPlayerReady;
                }

                @Override
                public void updateClip(int index) {
                    if (xyMediaPlayer != null) {
                        // Refresh mode 5 for the clip with no effect, the same mode
                        // TYPE_REFRESH_CLIP uses.
                        xyMediaPlayer.refreshStream(storyboard.getClip(index), 5, null);
                    }
                }

                // Goes through setVolume, so it releases the media player.
                @Override
                public void reset() {
                    setVolume(1);
                }

                @Override
                public int getPlayPosition() {
                    return currentProgress;
                }

                // Sets a range starting at clipIndex with length effectIndex, then seeks to
                // frameIndex only if it lies strictly inside. Start 1000 and length 3000 give 2500
                // for frameIndex 2500, but 1000 for frameIndex 4000 or 1000.
                @Override
                public void setRangeWithSpeed(int clipIndex, int effectIndex, boolean playAfterSeek, int frameIndex) {
                    if (xyMediaPlayer == null) {
                        return;
                    }
                    isInRange(clipIndex, effectIndex);
                    int position = frameIndex > clipIndex && frameIndex < effectIndex + clipIndex ? frameIndex : clipIndex;
                    xyMediaPlayer.seek(null, 2, position, false);
                    if (playAfterSeek) {
                        play();
                    }
                }
            };
        }
        return control;
    }

    @Override
    public void stop() {
        if (xyMediaPlayer != null) {
            xyMediaPlayer.deactiveStream(1);
        }
    }

    /**
     * Returns the flipped flag, which only setPaused writes.
     */
    @Override
    public boolean isPlayerReady() {
        return flipped;
    }

    /**
     * The stored value selects the bottom-anchored clip rect in getDisplaySize,
     * resetPreviewAndBind and createOrFillPlayer.
     */
    @Override
    public void setPaused(boolean paused) {
        flipped = paused;
    }

    /**
     * The stored value selects the offset clip rect the next time a display rect is computed.
     */
    @Override
    public void setPlayEnabled(boolean screenRect) {
        this.screenRect = screenRect;
    }

    @Override
    public boolean isPlayerActive() {
        return surfaceReady;
    }

    /**
     * Bitmap left by the last TYPE_PLAYER_GET_BITMAP event, or null before any.
     */
    @Override
    public QBitmap getCurrentFrame() {
        return qBitmap != null ? qBitmap : null;
    }

    /**
     * Fixed size; it is also what refreshListener reports as the screen size.
     */
    @Override
    public VeMSize getStreamSize() {
        return new VeMSize(360, 640);
    }

    @Override
    public VeMSize getPreviewSize() {
        return new VeMSize(360, 640);
    }

    @Override
    public Output<PlayerTotalProgressListener> getProgressListeners() {
        return totalProgressListeners;
    }

    /**
     * Writes keepRatio, which controls aspect handling in every rect calculation.
     */
    @Override
    public void setLoop(boolean loop) {
        this.keepRatio = loop;
    }

    @Override
    public IPlayer getPlayer() {
        return player;
    }

    /**
     * Returns -1 when no media player exists.
     */
    @WorkerThread
    @Override
    public int getState() {
        return (xyMediaPlayer != null) ? xyMediaPlayer.getState() : -1;
    }

    /**
     * Looks up the clip's effect for the given group and index before checking for a player, so
     * the storyboard must already be set.
     */
    @WorkerThread
    @Override
    public QTransformInfo getTransformInfo(int index) {
        QEffect qEffect = EffectPropertyUtils.getClipEffectByGroup(storyboard.getClip(index), -10, 0);
        return xyMediaPlayer != null ? xyMediaPlayer.getTransformInfo(storyboard.getClip(index), qEffect) : null;
    }

    @Override
    public Output<SizeListener> getSizeListeners() {
        return sizeListeners;
    }

    /**
     * Rounds the storyboard size with SizeUtil.roundToMultiple(..., 2) and asks the view for an
     * aspect-keeping preview rect; null without a view.
     */
    @Override
    public VeMSize getViewSize() {
        int width = SizeUtil.roundToMultiple(storyboardWidth, 2);
        int height = SizeUtil.roundToMultiple(storyboardHeight, 2);
        IPlayer iPlayer = player;
        if (iPlayer != null) {
            RectF rF = iPlayer.getPreviewRect(width, height, true);
            return new VeMSize((int) rF.width(), (int) rF.height());
        }
        return null;
    }

    /**
     * Repeats createOrFillPlayer's rect choice from the storyboard's current size. It requires an
     * attached view and returns null only when the storyboard size is unknown.
     */
    @WorkerThread
    @Override
    public VeMSize getDisplaySize() {
        VeMSize mSize = ProjectManager.getStoryboardSize(storyboard);
        if (mSize == null) {
            return null;
        }

        int width = SizeUtil.roundToMultiple(mSize.width, 2);
        int height = SizeUtil.roundToMultiple(mSize.height, 2);

        int playHeight = player.getSHeight();

        RectF rF;
        // Flipped layouts anchor to the view bottom using previewHeight − viewBottom as the offset
        // and always keep the ratio; screenRect uses the stored offset and keepRatio.
        if (flipped) {
            rF = player.getClipRect(width, height, playHeight, player.getPreviewHeight() - player.getViewBottom(), true);
        } else if (screenRect) {
            rF = player.getClipRect(width, height, playHeight, screenRectOffset, keepRatio);
        } else {
            rF = player.getPreviewRect(width, height, keepRatio);
        }
        VeMSize screenRectSize = new VeMSize();
        screenRectSize.width = (int) rF.width();
        screenRectSize.height = (int) rF.height();
        return screenRectSize;
    }

    /**
     * Returns the view's top offset, or 0 without a view.
     */
    @Override
    public int getCurrentTime() {
        return player != null ? player.getTopOffset() : 0;
    }

    @Override
    public void setFrame(int index, QBitmap frame) {
        if (xyMediaPlayer != null) {
            xyMediaPlayer.getClipFrame(storyboard.getClip(index), frame);
        }
    }

    /**
     * The effect is looked up before checking for a player, so the storyboard must be set.
     */
    @Override
    public void drawFrame(int index, int effectIndex, QBitmap frame) {
        QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, effectIndex, index);
        if (xyMediaPlayer != null) {
            xyMediaPlayer.getEffectFrame(qEffect, frame);
        }
    }

    /**
     * createPlayer with progress fixed at 0.
     */
    @Override
    public void createPlayerWithSeek(QStoryboard storyboard, IPlayerCreateCallback mIPlayerCreateCallback, boolean isPreCreate, boolean surfaceChange, int bizPlayerFrom) {
        createPlayer(storyboard, mIPlayerCreateCallback, isPreCreate, surfaceChange, 0, bizPlayerFrom);
    }

    @Override
    public void setPlayer(IFPlayer iFPlayer) {
        fPlayer = iFPlayer;
    }

    /**
     * Only records the position; it is used when the surface is prepared again.
     */
    @Override
    public void seekTo(int millis) {
        seekTarget = millis;
    }

    @Override
    public Output<PlayerSeekCallback> getStateListeners() {
        return directMode;
    }

    @Override
    public Output<PlayerPositionListener> getPositionListeners() {
        return positionListeners;
    }

    @Override
    public PlayerRefreshListener getRefreshListener() {
        return refreshListener;
    }

    /**
     * Drops the seek, size and total-duration listeners; the media player stays until clear or
     * uninitPlayer releases it.
     */
    @Override
    public void release() {
        if (directMode != null) {
            directMode.unRegisterAll();
        }
        if (sizeListeners != null) {
            sizeListeners.unRegisterAll();
        }
        if (totalProgressListeners != null) {
            totalProgressListeners.unRegisterAll();
        }
    }

    /**
     * block 的时候进行进度对比
     *
     * @return 如果在一定时间内到达期望位置则允许进行播放和事件分发防止阻塞
     */
    public final boolean blockCheck(int progress, int originalSeekTime) {
        // Releases the block when the engine's seek time equals the target, when progress is
        // within 2 ms of the storyboard end, or after 5000 ms. For example, target 3000 and
        // seekTime 3000 release it. Release announces loading false and runs any deferred play.
        // The return value tells callers whether to skip dispatching this progress.
        Log.i("TestPlayerLog:", " PlayerAPIImpl blockCheck: progress:" + progress + "/orignalSeekTime:" + originalSeekTime + "/IsBlocking:" + blocking + "/BlockingProgress" + blockingProgress);
        if (blocking) {
            if (blockingProgress == originalSeekTime || (storyboard != null && progress > storyboard.getDuration() - 2) || System.currentTimeMillis() - blockStartTime > 5000) {
                Log.i("TestPlayerLog:", " PlayerAPIImpl blockCheck: success:" + needSeekAfterBlock);
                if (blocking) {
                    blocking = false;
                    for (PlayerSeekCallback mode : directMode) {
                        mode.onLoadingChanged(blocking);
                    }

                }
                Log.i("TestPlayerLog:", " PlayerAPIImpl blockCheck: reset: \u8fbe\u5230\u671f\u671b\u503c");
                // Cleared before play so the deferred play runs only once.
                if (needSeekAfterBlock) {
                    needSeekAfterBlock = false;
                    getControl().play();
                }
            }
        }

        return blocking;
    }

    // 在主线程分发引擎回调的消息
    public static class PlayerHandler extends Handler {

        /**
         * Weak reference, so a queued message does not keep the API object alive; messages
         * arriving after collection are dropped.
         */
        public WeakReference<PlayerAPIImpl> playerRef = null;

        public PlayerHandler(Looper mainLooper, PlayerAPIImpl playerAPIImpl) {
            super(mainLooper);
            playerRef = new WeakReference<>(playerAPIImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerAPIImpl playerAPI = playerRef.get();
            Object obj = msg.obj;
            Log.i("TestPlayerLog", "PlayerAPIImpl handleMessage null == playerAPI ? " + (playerAPI == null) + ", null == msg.obj ? " + (obj == null ? "null" : obj.getClass().getSimpleName()));
            if (playerAPI == null || msg.obj == null) {
                return;
            }
            // Routed by payload type; payloads of any other type are ignored.
            if (msg.obj instanceof AsyncParams) {
                playerAPI.handleAsyncCallbackListener((AsyncParams) msg.obj, msg.what);
            } else {
                if (msg.obj instanceof StatusInfo) {
                    playerAPI.handleMessage((StatusInfo) msg.obj, msg.what);
                }
            }
        }
    }

    /**
     * Handles only message code 4197, forwarding its position to the position listeners; the
     * params are recycled only after that position has been read.
     */
    public final void handleAsyncCallbackListener(AsyncParams asyncParams, int what) {
        Log.i("TestPlayerLog", "PlayerAPIImpl doAsyncCallbackListener what = " + what);
        if (asyncParams == null) {
            return;
        }
        if (what == 4197) {
            Log.i("TestPlayerLog", "PlayerAPIImpl doAsyncCallbackListener from = " + asyncParams.getPosition());
            onPlayerProgress(asyncParams.getPosition());
            asyncParams.recycle();
        }
    }

    /**
     * Drops positions while no media player exists or while the player is being built or torn
     * down.
     */
    public void onPlayerProgress(int progress) {
        if (xyMediaPlayer == null || canNotOperate) {
            return;
        }
        for (PlayerPositionListener l : positionListeners) {
            l.onPositionChanged(progress);
        }
    }

    public final void notifyPlayerError(int errorCode, String errorMsg) {
        // Reads the field once, so a concurrent setEventListener(null) between the check and the
        // call does not matter.
        PlayerEventListener listener = eventListener;
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    /**
     * Drains pending observers first when the engine asks, then maps codes 4097–4100 to the ready,
     * play/pause, playing and pause handlers; other codes are ignored after the drain.
     */
    public final void handleMessage(final StatusInfo statusInfo, int what) {
        if (statusInfo == null) {
            return;
        }
        Log.i("TestPlayerLog", "PlayerAPIImpl handleMessage null == statusInfo ? " + (statusInfo == null));
        int progress = statusInfo.getProgress();
        int seekTime = statusInfo.getSeekTime();
        boolean needNotifyObserver = statusInfo.isNeedNotifyObserver();
        int bizPlayerFrom = statusInfo.getBizPlayerFrom();
        statusInfo.getClipIndex();
        Log.i("TestPlayerLog", "PlayerAPIImpl handleMessage needNotifyObserver = " + needNotifyObserver + ", what = " + what);
        if (needNotifyObserver) {
            // A null observer is passed, so in direct mode the event listener gets onEvent(null);
            // otherwise this drains the queue.
            handleDoObserverOperate(null);
        }
        switch (what) {
            case 4097:
                onPlayerReady(progress, seekTime, bizPlayerFrom);
                Log.e("PlayerAPIImpl", "createOrFillPlayer ready");
                break;
            case 4098:
                onPlayerPlayPause(progress, seekTime, bizPlayerFrom);
                break;
            case 4099:
                onPlayerPlaying(progress, seekTime, bizPlayerFrom);
                break;
            case 4100:
                onPlayerPause(progress, seekTime, bizPlayerFrom);
                break;
            default:
                break;
        }
    }

    /**
     * Runs clearPlayer inline off the main thread; on the main thread it hands the release to the
     * io scheduler and returns before clearing finishes.
     */
    @Override
    public void clear() {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            clearPlayer();
        } else {
            Single.just(Boolean.TRUE).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    clearPlayer();
                }
            });
        }
    }

    /**
     * Sets canNotOperate first, so engine callbacks arriving during release are dropped. It then
     * releases the media player and detaches and forgets the view, so attachPlayer must be called
     * again before another build.
     */
    @WorkerThread
    public final void clearPlayer() {
        canNotOperate = true;
        seekTarget = 0;
        if (xyMediaPlayer != null) {
            xyMediaPlayer.release();
        }
        IPlayer iPlayer = player;
        if (iPlayer != null) {
            iPlayer.setIPlayerListener(null);
            player = null;
        }
        xyMediaPlayer = null;
        playerHandler = null;
    }

    /**
     * Marks the engine ready and runs blockCheck, but sends onSeekProgress whether or not the
     * block remains.
     */
    public void onPlayerReady(int progress, int seekTime, int bizPlayerFrom) {
        if (xyMediaPlayer == null || canNotOperate) {
            return;
        }
        xyMediaPlayer.markReady(1);
        Log.d(TAG, "onPlayerReady");
        blockCheck(progress, seekTime);
        lastProgress = progress;
        currentProgress = progress;
        for (PlayerSeekCallback mode : directMode) {
            mode.onSeekProgress(progress, PlayerAPI.Control.SeekBoy.PLAYER, bizPlayerFrom);
        }
    }

    /**
     * Sends onSeekEnd and updates progress only when blockCheck reports no remaining block.
     */
    public void onPlayerPlaying(int progress, int seekTime, int bizPlayerFrom) {
        if (xyMediaPlayer == null || canNotOperate) {
            return;
        }
        Log.d(TAG, "onPlayerPlaying");
        if (!blockCheck(progress, seekTime)) {
            lastProgress = progress;
            System.currentTimeMillis();
            currentProgress = progress;
            for (PlayerSeekCallback mode : directMode) {
                mode.onSeekEnd(progress, PlayerAPI.Control.SeekBoy.PLAYER, bizPlayerFrom);
            }
        }

    }

    /**
     * Does not check canNotOperate; callers with bizPlayerFrom 21 get no pause handling at all.
     */
    public void onPlayerPause(int progress, int seekTime, int bizPlayerFrom) {
        if (xyMediaPlayer == null) {
            return;
        }
        if (bizPlayerFrom != 21) {
            Log.d(TAG, "onPlayerPause");
            if (!blockCheck(progress, seekTime)) {
                // Snaps a progress close to the seek target onto the target before storing and
                // announcing it.
                currentProgress = lastProgress = alignProgress(progress, seekTime);
                for (PlayerSeekCallback mode : directMode) {
                    mode.onSeekStart(currentProgress, PlayerAPI.Control.SeekBoy.PLAYER, bizPlayerFrom);
                }
            }
        }


    }

    /**
     * Sends onSeekCancel without calling blockCheck, so an active block survives this event.
     */
    public void onPlayerPlayPause(int progress, int seekTime, int bizPlayerFrom) {
        if (xyMediaPlayer == null || canNotOperate) {
            return;
        }
        lastProgress = progress;
        currentProgress = progress;
        for (PlayerSeekCallback mode : directMode) {
            mode.onSeekCancel(progress, PlayerAPI.Control.SeekBoy.PLAYER, bizPlayerFrom);
        }
    }

    // 播放进度与 seek 目标相差不足 100 时按 seek 目标计算
    public final int alignProgress(int progress, int seekTime) {
        // seekTime 3000 and progress 2960 give 3000; progress 2900 differs by exactly 100 and
        // stays 2900; a seekTime of 0 always keeps the progress.
        if (seekTime > 0 && Math.abs(progress - seekTime) < 100) {
            return seekTime;
        }
        return progress;
    }

    /**
     * Shares the object lock with doObserver, checkSurfaceReady and createOrFillPlayer, so an
     * event waits while a surface poll or a build is running.
     */
    public final synchronized void handleRefreshPlayer(final RefreshEvent event) {
        if (event == null) {
            return;
        }

        // Observer events are queued and the queue is drained at once; doObserver does nothing
        // until the engine is ready.
        if (event.refreshType == OperaRefreshType.TYPE_PLAYER_DO_OBSERVER) {
            VEObserverWrapper extraInfo = event.extraInfo;
            if (extraInfo != null) {
                observerRegistry.registerObserver(extraInfo);
            }
            doObserver();
            return;
        }

        Log.e(TAG, "handleRefreshPlayer: " + event.toString());
        VeMSize mSize = ProjectManager.getStoryboardSize(storyboard);
        // A storyboard size change turns any event into a rebuild by changing the event object
        // itself, so the stored size and the player stay consistent.
        if (mSize != null &&
                (storyboardWidth != mSize.width || storyboardHeight != mSize.height)) {
            this.storyboardWidth = mSize.width;
            this.storyboardHeight = mSize.height;
            event.refreshType = OperaRefreshType.TYPE_REBUILD;
        }

        if (event.refreshType == OperaRefreshType.TYPE_PLAYER_CREATE) {
            requestCreateOrFillPlayer(event.createParams.from, event.bizPlayerFrom, event.createParams.getProgress());
            return;
        }

        if (event.refreshType == OperaRefreshType.TYPE_REBUILD) {
            // The rebuild position is the event's seekTime, else the create progress, else the
            // current engine time capped at the duration, else 0. For example, seekTime −1, no
            // progress, engine at 12000 and duration 10000 give 10000.
            int orignalSeekTime = event.seekTime;
            if (orignalSeekTime < 0) {
                if (event.createParams != null && event.createParams.getProgress() >= 0) {
                    orignalSeekTime = event.createParams.getProgress();
                } else {
                    Log.i("TestPlayerLog: ", " PlayerAPIImpl handleRefreshPlayer null == mXYMediaPlayer ? " + (xyMediaPlayer == null) + ", canNotOperatePlayer = " + canNotOperate);
                    if (xyMediaPlayer != null && !canNotOperate) {
                        orignalSeekTime = Math.min(storyboard.getDuration(), xyMediaPlayer.getCurrentPlayerTime());
                    } else {
                        orignalSeekTime = 0;
                    }
                }
            }

            // Without a view, the rebuild waits in the queue as a create request.
            if (player == null && OperaRefreshType.TYPE_REBUILD == event.refreshType) {
                observerRegistry.registerObserver(new VEObserverWrapper(new PlayerFromParams(CreateOrFillPlayerFrom.rebuild, event.bizPlayerFrom, orignalSeekTime)));
            } else {
                requestCreateOrFillPlayer(CreateOrFillPlayerFrom.rebuild, event.bizPlayerFrom, orignalSeekTime);
            }
            return;
        }

        // Without a media player, reopen requests are queued for later and every other event is
        // discarded.
        if (xyMediaPlayer == null) {
            if (event.refreshType == OperaRefreshType.TYPE_REOPEN ||
                    event.refreshType == OperaRefreshType.TYPE_REBUILD) {
                observerRegistry.registerObserver(new VEObserverWrapper(new PlayerRefreshParams(event)));
            }
            return;
        }

        // While the player cannot be operated, clip reopens and stream deactivations are queued,
        // destroy falls through to the checks below, and everything else is discarded.
        if (canNotOperate && OperaRefreshType.TYPE_PLAYER_DESTROY != event.refreshType) {
            if (event.refreshType == OperaRefreshType.TYPE_CLIP_REOPEN
                    || event.refreshType == OperaRefreshType.TYPE_PLAYER_DEACTIVE_STREAM
                    || event.refreshType == OperaRefreshType.TYPE_REBUILD) {
                observerRegistry.registerObserver(new VEObserverWrapper(new PlayerRefreshParams(event)));
            }
            return;
        }
        int duration = storyboard.getDuration();
        int playerDuration = xyMediaPlayer.getPlayerDuration();
        int currentTime = xyMediaPlayer.getCurrentPlayerTime();
        // When the engine is set to reopen on a duration change and the durations differ, the
        // whole stream is refreshed and then sought. The target is the event's seekTime when
        // given, else the current time, capped at the new duration: 9000 with a new duration of
        // 7000 seeks to 7000.
        if (EngineFacade.isReopenOnDurationChange() && event.refreshType != OperaRefreshType.TYPE_REBUILD && playerDuration != duration) {
            if (xyMediaPlayer.refreshStream(storyboard.getDataClip(), 11, null) == 0) {
                if (event.seekTime >= 0) {
                    currentTime = event.seekTime;
                }
                currentTime = Math.min(currentTime, duration);
                directSeekPlayer(currentTime, event.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, true, event.bizPlayerFrom);
            }

        } else {
            Log.i("TestPlayerLog", " isPlayerReady = " + xyMediaPlayer.isPlayerReady + ", isPlayerActiveReady = " + xyMediaPlayer.isPlayerActiveReady);
            // Queuing before draining keeps this event behind anything queued earlier; a not-ready
            // engine just holds it.
            if (!xyMediaPlayer.isPlayerReady || !xyMediaPlayer.isPlayerActiveReady) {
                Log.i("TestPlayerLog", " PlayerAPIImpl ParamsEngineOperate addObserver event = " + event.toString());
                observerRegistry.registerObserver(new VEObserverWrapper(new PlayerRefreshParams(event)));
            } else {
                observerRegistry.registerObserver(new VEObserverWrapper(new PlayerRefreshParams(event)));
                doObserver();
            }
        }
    }

    // seek 时通知监听者结束加载状态
    public final void notifySeekLoadingReset(OperaRefreshType type) {
        // Only seek events announce loading false; null and other types do nothing.
        if (type != null && type == OperaRefreshType.TYPE_PLAYER_SEEK) {
            for (PlayerSeekCallback mode : directMode) {
                mode.onLoadingChanged(false);
            }
        }
    }

    /**
     * The return value means the queued operation is finished and can be removed. Range requests
     * turn end into a length: start 2000 and end 5000 give length 3000. Unrecognised types count
     * as finished.
     */
    public final boolean handleMessageOperate(PlayerOperateParams playerOperateParams) {
        boolean playResult = false;
        if (playerOperateParams == null || xyMediaPlayer == null) {
            return false;
        }
        switch (playerOperateParams.getType()) {
            case TYPE_PLAY:
                playResult = xyMediaPlayer.play(null, false, playerOperateParams.getMode());
                break;
            case TYPE_SEEK:
                playResult = xyMediaPlayer.seek(null, playerOperateParams.getMode(), playerOperateParams.getSeekParams().getPosition(), false);
                break;
            case TYPE_PAUSE:
                playResult = xyMediaPlayer.pause(null, false, playerOperateParams.getMode());
                break;
            case TYPE_PLAY_OR_PAUSE:
                playResult = xyMediaPlayer.playOrPause(null, false, playerOperateParams.getMode());
                break;
            case TYPE_STOP:
                playResult = xyMediaPlayer.stop(null, false, playerOperateParams.getMode()) == 0;
                break;
            case TYPE_SYNC_SEEK:
                playResult = xyMediaPlayer.syncSeek(null, playerOperateParams.getMode(), playerOperateParams.getSeekParams().getPosition(), false) == 0;
                break;
            case TYPE_PLAY_RANGE:
                playResult = xyMediaPlayer.setPlayRange(playerOperateParams.getStartPos(), playerOperateParams.getEndPos() - playerOperateParams.getStartPos(), 1) == 0;
                break;
            case TYPE_PLAYER_UNINIT:
                uninitPlayer();
                playResult = true;
                break;
            default:
                playResult = true;
                break;
        }

        return playResult;
    }

    /**
     * Returns false for a negative time or no media player. With directPlay the seek uses mode 1
     * and bizPlayerFrom goes to the following play. The pending flag clears only after a
     * successful seek, and the result is the play result when playing.
     */
    public final boolean directSeekPlayer(int time, boolean directPlay, PlayerAPI.Control.SeekBoy seekBoy, boolean isPreview, int bizPlayerFrom) {
        if (time >= 0 && xyMediaPlayer != null) {
            Log.d(TAG, "Thread is:" + Thread.currentThread());
            Log.d(TAG, "circle directSeekPlayer seek() called with: time = [" + time + "], seekBoy = [" + seekBoy + "], playAfterSeek = [" + directPlay + "]");
            boolean result = xyMediaPlayer.seek(observerCallback, directPlay ? 1 : bizPlayerFrom, time, isPreview);
            if (!result) {
                return false;
            }
            SeekOperate.seekPending = false;
            if (directPlay) {
                result = xyMediaPlayer.play(observerCallback, isPreview, bizPlayerFrom);
            }
            return result;
        }
        return false;
    }

    /**
     * Runs one queued edit and returns whether it is finished. A NullPointerException, such as
     * from a missing clip, returns false so the event stays queued for the next drain. Seek,
     * destroy and deactivate return early; other cases end by updating the total duration.
     */
    public final boolean handleEngineOperate(RefreshEvent params) {
        boolean mResult;
        QClip dataClip;
        int bizPlayerFrom = params.bizPlayerFrom;
        try {
            mResult = true;
            switch (params.refreshType) {
                // Cancels any block, because the old seek target is meaningless after reopening.
                case TYPE_REOPEN:
                    if (blocking) {
                        blocking = false;
                        for (PlayerSeekCallback mode : directMode) {
                            mode.onLoadingChanged(blocking);
                        }
                    }
                    Log.e(TAG, "blockCheck: reset: blockPlayerProgress: TYPE_REOPEN");
                    // Seek and redraw happen only when the stream refresh returns 0; a failed
                    // refresh still counts as finished.
                    if (xyMediaPlayer.refreshStream(storyboard.getDataClip(), 11, null) == 0) {
                        if (params.seekTime >= 0) {
                            // Capped at duration − 2, so a target at or past the end lands on a
                            // frame inside the storyboard.
                            directSeekPlayer(params.seekTime > storyboard.getDuration() - 2 ? storyboard.getDuration() - 2 : params.seekTime,
                                    params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                        }
                        if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                            mResult = false;
                        }
                    }
                    break;
                case TYPE_CLIP_REOPEN:
                    if (blocking) {
                        blocking = false;
                        for (PlayerSeekCallback mode : directMode) {
                            mode.onLoadingChanged(blocking);
                        }
                    }
                    Log.e(TAG, "blockCheck: reset: blockPlayerProgress: TYPE_CLIP_REOPEN");
                    // Paused before the clip stream is refreshed; the redraw and range update run
                    // even when the refresh fails.
                    xyMediaPlayer.pause(observerCallback, false, 1);
                    dataClip = storyboard.getClip(params.clipIndex);
                    xyMediaPlayer.refreshStream(dataClip, 11, null);
                    if (params.seekTime >= 0) {
                        directSeekPlayer(Math.min(params.seekTime, storyboard.getDuration() - 2), params.isAutoPlay,
                                PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    }
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    if (params.range != null) {
                        this.xyMediaPlayer.updateRange(params.range);
                    }
                    break;
                case TYPE_REFRESH_DISPLAY:
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_REFRESH_SCREEN_RECT_DISPLAY:
                    resetPreviewUIDisplay(params.reSizeDistance, params.pauseOnEnd, params.reSizeToSmall, params.bizPlayerFrom);
                    break;
                case TYPE_REFRESH_SCREEN_AND_REBIND:
                    resetPreviewAndBind(params.needsReset, params.bizPlayerFrom, params.seekTime);
                    break;
                // The refresh cases below differ only in which clip or data clip and which refresh
                // mode they pass. Each then seeks to the event time, which is skipped when
                // negative, and redraws; a failed redraw leaves the event queued.
                case TYPE_REFRESH_CLIP:
                    dataClip = storyboard.getClip(params.clipIndex);
                    this.xyMediaPlayer.refreshStream(dataClip, 5, null);
                    directSeekPlayer(params.seekTime, params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_REFRESH_CLIPEFFECT:
                    dataClip = storyboard.getClip(params.clipIndex);
                    this.xyMediaPlayer.refreshStream(dataClip, 2, params.effect);
                    directSeekPlayer(params.seekTime, params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                // Allocates a blank RGB32 bitmap of the clip's original size and fills it; if the
                // size is unknown, qBitmap keeps its previous value and the event still counts as
                // finished.
                case TYPE_PLAYER_GET_BITMAP:
                    int index = params.clipIndex;
                    dataClip = storyboard.getClip(index);
                    QSize qSize = xyMediaPlayer.getClipOriginalSize(dataClip);
                    Log.i("TestBitmap: ", " PlayerAPIImpl clipIndex = " + index + ", null == indexClip ? " + (dataClip == null) + ", null == qSize ? " + (qSize == null));
                    if (qSize != null) {
                        Log.i("TestBitmap: ", " PlayerAPIImpl qSize.width = " + qSize.mWidth + ", qSize.mHeight = " + qSize.mHeight);
                        qBitmap = QBitmapFactory.createQBitmapBlank(qSize.mWidth, qSize.mHeight, QColorSpace.QPAF_RGB32_A8R8G8B8);
                        Log.i("TestBitmap: ", " PlayerAPIImpl null == qBitmap ? " + (qBitmap == null));
                        this.xyMediaPlayer.getClipFrame(storyboard.getClip(params.clipIndex), this.qBitmap);
                    }
                    break;
                case TYPE_REFRESH_EFFECT:
                    this.xyMediaPlayer.refreshStream(storyboard.getDataClip(), 2, params.effect);
                    if (params.range != null) {
                        this.xyMediaPlayer.updateRange(params.range);
                    }
                    directSeekPlayer(params.seekTime, params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_REFRESH_EFFECT_ADD:
                    this.xyMediaPlayer.refreshStream(storyboard.getDataClip(), 1, params.effect);
                    directSeekPlayer(params.seekTime, params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_REFRESH_EFFECT_ALL:
                    this.xyMediaPlayer.refreshStream(storyboard.getDataClip(), 6, params.effect);
                    if (params.range != null) {
                        this.xyMediaPlayer.updateRange(params.range);
                    }
                    directSeekPlayer(params.seekTime, params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_REFRESH_EFFECT_AND_CLIP_ALL:
                    this.xyMediaPlayer.refreshStream(storyboard.getDataClip(), 5, null);
                    directSeekPlayer(params.seekTime, params.isAutoPlay, PlayerAPI.Control.SeekBoy.ENGINE, false, params.bizPlayerFrom);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                // A non-zero lock result keeps the event queued for another attempt.
                case TYPE_LOCK_EFFECT:
                    if (xyMediaPlayer.lockEffect(params.effect) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_UNLOCK_EFFECT:
                    xyMediaPlayer.unlockEffect(params.effect);
                    if (this.xyMediaPlayer.refreshDisplay(bizPlayerFrom) != 0) {
                        mResult = false;
                    }
                    break;
                case TYPE_PLAYER_SEEK:
                    // The seek result decides removal directly, and the total-duration update is
                    // skipped.
                    return directSeekPlayer(params.seekTime, params.isAutoPlay, params.seekBoy, false, params.bizPlayerFrom);
                case TYPE_PLAYER_DESTROY:
                    uninitPlayer();
                    return true;
                case TYPE_PLAYER_DEACTIVE_STREAM:
                    // Remembers the position so the SurfaceChanged create in onPrepared can resume
                    // there.
                    seekTarget = currentProgress;
                    xyMediaPlayer.deactiveStream(params.bizPlayerFrom);
                    return true;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        // Also runs for cases whose redraw failed, so listeners see the new duration even while
        // the event stays queued.
        updateTotalDuration(false, params.bizPlayerFrom, params.seekTime);

        return mResult;
    }

    /**
     * The keepRatio parameter hides the field. When shrinking, the field takes that value and the
     * offset takes bottomDistance; otherwise both reset to true and 0. Size listeners get the rect
     * flipped against the view height: height 1000 with top 100 and bottom 700 gives 300..900.
     * displayRect is not updated here.
     */
    public final void resetPreviewUIDisplay(int bottomDistance, boolean keepRatio, boolean isScaleSmallerSize, int bizPlayerFrom) {
        int storyWidth = SizeUtil.roundToMultiple(storyboardWidth, 2);
        int storyHeight = SizeUtil.roundToMultiple(storyboardHeight, 2);
        int maxHeight = player.getSHeight();

        if (isScaleSmallerSize) {
            this.keepRatio = keepRatio;
            this.screenRectOffset = bottomDistance;
        } else {
            this.keepRatio = true;
            this.screenRectOffset = 0;
        }
        this.screenRect = isScaleSmallerSize;
        RectF displayRect;
        if (isScaleSmallerSize) {
            displayRect = player.getClipRect(storyWidth, storyHeight, maxHeight, bottomDistance, keepRatio);
        } else {
            displayRect = player.getPreviewRect(storyWidth, storyHeight, this.keepRatio);
        }
        // A null rect leaves the engine display unchanged, although the layout flags above have
        // already been updated.
        if (displayRect == null) {
            return;
        }
        QRect qDispalyRect = new QRect();
        qDispalyRect.top = (int) displayRect.top;
        qDispalyRect.bottom = (int) displayRect.bottom;
        qDispalyRect.left = (int) displayRect.left;
        qDispalyRect.right = (int) displayRect.right;
        QDisplayContext mDisplayContext = new QDisplayContext(qDispalyRect, qDispalyRect, -65536, 0, 0, 65537, 1);
        //set surface holder for context
        mDisplayContext.setSurfaceHolder(player.getSurfaceHolder());
        xyMediaPlayer.setDisplayContext(mDisplayContext);
        xyMediaPlayer.refreshDisplay(bizPlayerFrom);

        int previewWidth = player.getPreviewWidth();
        int previewHeight = player.getPreviewHeight();
        // Listener and callback calls are posted to the main thread; the engine display has
        // already been changed on this thread.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                callBack.onPlayerEvent(storyboardWidth, storyboardHeight, (int) displayRect.width(), (int) displayRect.height(), previewWidth, previewHeight);
                for (SizeListener l : sizeListeners) {
                    RectF mRectF = new RectF();
                    mRectF.left = displayRect.left;
                    mRectF.right = displayRect.right;
                    mRectF.top = maxHeight - displayRect.bottom;
                    mRectF.bottom = maxHeight - displayRect.top;
                    l.onSizeChanged(mRectF);
                }
            }
        });

    }

    /**
     * Rebinding uses fPlayer, otherwise the attached view; either must exist. A fresh stream at 30
     * fps is opened and bound only when the engine is ready and active-ready. The player becomes
     * operable in both cases, and size listeners are notified only when not rebinding.
     */
    public final void resetPreviewAndBind(boolean needsRebind, int bizPlayerFrom, int reSeekTime) {
        if (needsRebind) {
            if (fPlayer == null) {
                return;
            }
        } else if (player == null) {
            return;
        }
        // The rebind branch takes its rect from fPlayer and never reads the height.
        int playHeight = needsRebind ? 0 : player.getSHeight();
        int storyWidth = SizeUtil.roundToMultiple(storyboardWidth, 2);
        int storyHeight = SizeUtil.roundToMultiple(storyboardHeight, 2);
        RectF rF;
        if (needsRebind) {
            rF = fPlayer.getDisplayRect(storyWidth, storyHeight);
        } else if (flipped) {
            rF = player.getClipRect(storyWidth, storyHeight, playHeight, player.getPreviewHeight() - player.getViewBottom(), true);
        } else {
            rF = player.getPreviewRect(storyWidth, storyHeight, keepRatio);
        }
        if (rF == null) {
            return;
        }

        QRect qDispalyRect = new QRect();
        qDispalyRect.top = (int) rF.top;
        qDispalyRect.bottom = (int) rF.bottom;
        qDispalyRect.left = (int) rF.left;
        qDispalyRect.right = (int) rF.right;
        QDisplayContext mDisplayContext = new QDisplayContext(qDispalyRect, qDispalyRect, -65536, 0, 0, 65537, 1);
        //set surface holder for context
        mDisplayContext.setSurfaceHolder(needsRebind ? fPlayer.getSurfaceHolder() : player.getSurfaceHolder());

        PlayerStream mPlayerStream = new PlayerStream(storyboard, 30);
        QSessionStreamOpenParam rSessionStreamSetting = new QSessionStreamOpenParam();
        rSessionStreamSetting.mDecoderUsageType = 4;
        rSessionStreamSetting.mFrameSize.mWidth = 0;
        rSessionStreamSetting.mFrameSize.mHeight = 0;
        rSessionStreamSetting.mRenderTargetSize.mWidth = needsRebind ? fPlayer.getPreviewWidth() : player.getPreviewWidth();
        rSessionStreamSetting.mRenderTargetSize.mHeight = needsRebind ? fPlayer.getPreviewHeight() : player.getPreviewHeight();
        rSessionStreamSetting.mResampleMode = mDisplayContext.getResampleMode();
        rSessionStreamSetting.mRotation = mDisplayContext.getRotation();
        rSessionStreamSetting.mFps = 30;
        //set player stream
        mPlayerStream.open(1, storyboard, rSessionStreamSetting);

        mPlayerStream.setBGColor(-329217);
        // When the engine is not ready, the new stream is opened but not bound, and nothing is
        // queued for later.
        if (xyMediaPlayer != null && xyMediaPlayer.player != null && xyMediaPlayer.isPlayerReady && xyMediaPlayer.isPlayerActiveReady) {
            xyMediaPlayer.rebindPlayerStream(mPlayerStream, reSeekTime, mDisplayContext, needsRebind ? fPlayer.getSurfaceHolder() : player.getSurfaceHolder(), bizPlayerFrom);
        }
        int previewWidth = needsRebind ? fPlayer.getPreviewWidth() : player.getPreviewWidth();
        int previewHeight = needsRebind ? fPlayer.getPreviewHeight() : player.getPreviewHeight();
        canNotOperate = false;
        if (!needsRebind) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    callBack.onPlayerEvent(storyboardWidth, storyboardHeight, (int) rF.width(), (int) rF.height(), previewWidth, previewHeight);
                    for (SizeListener l : sizeListeners) {
                        RectF mRectF = new RectF(rF);
                        // Flipped rects mirror against the view height; others shift down by the
                        // view's top offset: top 50 with offset 120 becomes 170.
                        if (player != null) {
                            if (flipped) {
                                mRectF.top = playHeight - rF.bottom;
                                mRectF.bottom = playHeight - rF.top;
                            } else {
                                mRectF.top = mRectF.top + player.getTopOffset();
                                mRectF.bottom = mRectF.bottom + player.getTopOffset();
                            }
                        }
                        l.onSizeChanged(mRectF);
                    }
                }
            });
        }

    }

    /**
     * Pushes the storyboard duration to the listeners when it changed or when getLastFrame forces
     * it; for example, 0 to 8000 notifies every listener with 8000.
     */
    public final void updateTotalDuration(boolean getLastFrame, int bizPlayerFrom, int orignalSeekTime) {

        if (xyMediaPlayer == null) {
            return;
        }

        int duration = storyboard.getDuration();
        if (getLastFrame || totalDuration != duration) {
            totalDuration = duration;
            for (PlayerTotalProgressListener listener : totalProgressListeners) {
                listener.onProgress(totalDuration);
            }
        }
    }

    /**
     * Logs the caller's stack and releases the engine; the view, handler and canNotOperate are
     * left as they were.
     */
    public final void uninitPlayer() {
        Log.i("TestPlayerLog: ", " PlayerAPIImpl uninitPlayer task = \n" + Log.getStackTraceString(new Throwable()));
        if (xyMediaPlayer != null) {
            xyMediaPlayer.release();
            xyMediaPlayer = null;
        }
    }

    /**
     * Outside direct mode the observer is queued and drained here; in direct mode it goes to the
     * event listener, and nothing happens when no listener is set.
     */
    public final void handleDoObserverOperate(VEObserverWrapper observer) {
        Log.i("TestPlayerLog: ", " PlayerAPIImpl handleDoObserverOperate null == mPlayerEventListener ? " + (eventListener == null));
        if (!directModeEnabled) {
            observerRegistry.registerObserver(observer);
            doObserver();
        } else {
            PlayerEventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(observer);
            }
        }

    }

    /**
     * Runs only when the engine is ready and active-ready. It walks a copy of the queue, so
     * removing entries during the loop leaves the iteration unaffected. Readiness is checked again
     * for each entry because a destroy or deactivate entry can release the engine part way
     * through.
     */
    public final synchronized void doObserver() {
        Log.i("TestPlayerLog: ", " PlayerAPIImpl doObserver if");
        if (xyMediaPlayer != null && observerRegistry.getObservers() != null
                && !observerRegistry.getObservers().isEmpty() && xyMediaPlayer.isPlayerReady && xyMediaPlayer.isPlayerActiveReady) {
            Log.i("TestPlayerLog: ", " PlayerAPIImpl doObserver start");
            ArrayList<VEObserverWrapper> observerList = new ArrayList<VEObserverWrapper>(observerRegistry.getObservers());
            Log.i("TestPlayerLog: ", " PlayerAPIImpl doObserver observerList size = " + observerList.size());
            for (VEObserverWrapper callback : observerList) {

                if (callback == null || callback.getParams() == null || xyMediaPlayer == null || !xyMediaPlayer.isPlayerReady || !xyMediaPlayer.isPlayerActiveReady) {
                    continue;
                }

                boolean needRemoveObserver;
                if (callback.getParams() instanceof PlayerOperateParams) {
                    needRemoveObserver = handleMessageOperate((PlayerOperateParams) callback.getParams());
                } else if (callback.getParams() instanceof PlayerRefreshParams) {
                    needRemoveObserver = handleEngineOperate(((PlayerRefreshParams) callback.getParams()).getEvent());
                } else if (callback.getParams() instanceof PlayerFromParams) {
                    PlayerFromParams fromParams = (PlayerFromParams) callback.getParams();
                    // needCheck false makes createOrFillPlayer build directly instead of queuing
                    // the same request again.
                    createOrFillPlayer(fromParams.getFrom(), fromParams.getBizPlayerFrom(), fromParams.getProgress(), false);
                    needRemoveObserver = true;
                } else {
                    // Unknown parameter types stay queued and are skipped on every drain.
                    needRemoveObserver = false;
                }

                Log.i("TestPlayerLogA: ", " PlayerAPIImpl doObserver item null == callback ? , params = " + callback.getParams().toString() + ", needRemoveObserver = " + needRemoveObserver);
                if (needRemoveObserver) {
                    observerRegistry.unregisterObserver(callback);
                }
            }
        }
    }

    /**
     * Cancels any block, then starts a build only when a view, a storyboard and a non-zero size
     * are present. On the main thread the surface poll moves to the io scheduler, since
     * checkSurfaceReady sleeps; elsewhere it runs inline.
     */
    public final void requestCreateOrFillPlayer(final CreateOrFillPlayerFrom from, final int bizPlayerFrom, final int progress) {
        if (blocking) {
            blocking = false;
            for (PlayerSeekCallback mode : directMode) {
                mode.onLoadingChanged(blocking);
            }
        }

        Log.e(TAG, "createOrFillPlayer start===" + from.name() + "/progress:" + progress);
        if (player != null && storyboard != null
                && storyboardWidth != 0 && storyboardHeight != 0) {
            // A poll already running ignores this request, so a request made during polling is
            // lost instead of queued.
            if (this.checkingSurface) {
                Log.e(TAG, "createOrFillPlayer isCheckingSurfaceReady = true reentry,return");
                return;
            } else {
                if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                    checkSurfaceReady(from, bizPlayerFrom, progress);
                } else {
                    Observable.just(Boolean.TRUE)
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean o) throws Exception {
                                    checkSurfaceReady(from, bizPlayerFrom, progress);
                                }
                            })
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onNext(@NonNull Boolean o) {

                                }

                                @Override
                                public void onError(@NonNull Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        }
    }

    // 等待 surface 可用后再创建或填充播放器，超过 50 次重试则回调错误
    public final synchronized void checkSurfaceReady(CreateOrFillPlayerFrom from, int bizPlayerFrom, int progress) {
        // Polls every 20 ms while holding the object lock, giving up once retryCount exceeds 50,
        // which is about one second. It reports 101, 102 or 103 depending on which surface check
        // failed, and 104 when interrupted.
        Log.e("PlayerAPIImpl", "createOrFillPlayer checkSurfaceReady");
        SurfaceHolder surfaceHolder = player.getSurfaceHolder();
        int retryCount = 0;
        // The holder is read once before the loop; each retry re-tests only that holder and its
        // surface.
        while (surfaceHolder == null || surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
            checkingSurface = true;
            try {
                Thread.sleep(20L);
                retryCount++;
                String errorMsg = "null";
                int errorCode;
                if (surfaceHolder == null) {
                    errorMsg = "fillPlayer surfaceHolder == null";
                    Log.e("PlayerAPIImpl", "fillPlayer surfaceHolder == null");
                    errorCode = 101;
                } else if (surfaceHolder.getSurface() == null) {
                    errorMsg = "fillPlayer surfaceHolder.getSurface() == null";
                    Log.e("PlayerAPIImpl", "fillPlayer surfaceHolder.getSurface() == null");
                    errorCode = 102;
                } else if (!surfaceHolder.getSurface().isValid()) {
                    errorMsg = "fillPlayer !surfaceHolder.getSurface().isValid()";
                    Log.e("PlayerAPIImpl", "fillPlayer !surfaceHolder.getSurface().isValid()");
                    errorCode = 103;
                } else {
                    errorCode = 0;
                }
                if (retryCount > 50) {
                    Log.e("PlayerAPIImpl", "createOrFillPlayer Player Surface Error > 40 times");
                    notifyPlayerError(errorCode, errorMsg);
                    checkingSurface = false;
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                notifyPlayerError(104, "InterruptedException");
                checkingSurface = false;
                return;
            }
        }
        // Cleared before the build because createOrFillPlayer returns early while checkingSurface
        // is set.
        checkingSurface = false;
        createOrFillPlayer(from, bizPlayerFrom, progress, true);
    }

    /**
     * Builds the display rect, display context and a 30 fps stream, then attaches the stream to a
     * ready engine, queues it for a non-ready engine, or creates a new XYMediaPlayer. Listeners
     * are notified on the main thread, and the duration push is forced.
     */
    public final synchronized void createOrFillPlayer(CreateOrFillPlayerFrom from, final int bizPlayerFrom, int progress, boolean needCheck) {
        if (this.player == null || this.storyboard == null
                || this.storyboardWidth == 0 || this.storyboardHeight == 0 || this.checkingSurface) {
            return;
        }
        // After a surface check with an existing engine, the request goes through the queue so it
        // runs only once the engine is ready; queued requests come back with needCheck false.
        if (needCheck && this.xyMediaPlayer != null && this.xyMediaPlayer.player != null) {
            observerRegistry.registerObserver(new VEObserverWrapper(new PlayerFromParams(from, bizPlayerFrom, progress)));
            doObserver();
            return;
        }
        // Blocks operations and engine callbacks while the stream is rebuilt.
        canNotOperate = true;
        Log.e(TAG, "createOrFillPlayer gogogo");

        int storyWidth = SizeUtil.roundToMultiple(storyboardWidth, 2);
        int storyHeight = SizeUtil.roundToMultiple(storyboardHeight, 2);
        int playHeight = player.getSHeight();
        RectF mRectF;
        if (flipped) {
            mRectF = player.getClipRect(storyWidth, storyHeight, playHeight, player.getPreviewHeight() - player.getViewBottom(), true);
        } else {
            if (screenRect) {
                mRectF = player.getClipRect(storyWidth, storyHeight, playHeight, screenRectOffset, keepRatio);
            } else {
                mRectF = player.getPreviewRect(storyWidth, storyHeight, keepRatio);
            }
        }
        // Kept so size listeners added later receive the same rect.
        this.displayRect = mRectF;
        surfaceReady = player.isSurfaceReady();

        QRect rectF = new QRect();
        rectF.top = (int) displayRect.top;
        rectF.bottom = (int) displayRect.bottom;
        rectF.left = (int) displayRect.left;
        rectF.right = (int) displayRect.right;
        //create the display context
        QDisplayContext displayContext = new QDisplayContext(rectF, rectF, 0, 0, 0, 65537, 1);
        //set surface holder for context
        displayContext.setSurfaceHolder(player.getSurfaceHolder());

        // Applied to the storyboard before opening the stream, so the stream uses the resolution
        // it sets.
        StoryboardUtils.updateStreamResolutionFromTheme(storyboard);

        final int previewWidth = player.getPreviewWidth();
        final int previewHeight = player.getPreviewHeight();

        PlayerStream mPlayerStream = new PlayerStream(this.storyboard, 30);
        QSessionStreamOpenParam rSessionStreamSetting = new QSessionStreamOpenParam();
        rSessionStreamSetting.mDecoderUsageType = 4;
        rSessionStreamSetting.mFrameSize.mWidth = 0;
        rSessionStreamSetting.mFrameSize.mHeight = 0;
        rSessionStreamSetting.mRenderTargetSize.mWidth = player.getPreviewWidth();
        rSessionStreamSetting.mRenderTargetSize.mHeight = player.getPreviewHeight();
        rSessionStreamSetting.mResampleMode = displayContext.getResampleMode();
        rSessionStreamSetting.mRotation = displayContext.getRotation();
        rSessionStreamSetting.mFps = 30;
        //set player stream
        mPlayerStream.open(1, this.storyboard, rSessionStreamSetting);
        mPlayerStream.setBGColor(-329217);
        Log.i("TestPlayerLog: ", " PlayerAPIImpl _createOrFillPlayer null == mXYMediaPlayer ? "
                + (xyMediaPlayer == null ? "null" : ", null == mXYMediaPlayer.mPlayer ? " + (xyMediaPlayer.player == null)));
        if (xyMediaPlayer != null && xyMediaPlayer.player != null) {
            Log.d(TAG, "createOrFillPlayer deactiveStream");
            Log.i("TestPlayerLog: ", " PlayerAPIImpl _createOrFillPlayer isPlayerReady = " + xyMediaPlayer.isPlayerReady + ", isPlayerActiveReady = "
                    + xyMediaPlayer.isPlayerActiveReady + ", holder = " + (player.getSurfaceHolder() == null ? "null" : ", getSurface == null ? "
                    + (player.getSurfaceHolder().getSurface() == null ? "null" : player.getSurfaceHolder().getSurface().isValid())));
            // A non-ready engine gets the request queued, and doObserver repeats the build once
            // the engine becomes ready.
            if (xyMediaPlayer.isPlayerReady && xyMediaPlayer.isPlayerActiveReady) {
                Log.d("playerrrr", "attachPlayerStream");
                xyMediaPlayer.attachPlayerStream(mPlayerStream, playerHandler, progress, displayContext, player.getSurfaceHolder(), bizPlayerFrom);
            } else {
                Log.d("playerrrr", "registerObserver");
                observerRegistry.registerObserver(new VEObserverWrapper(new PlayerFromParams(from, bizPlayerFrom, progress)));
            }
        } else {
            Log.d(TAG, "createOrFillPlayer new XYMediaPlayer");
            xyMediaPlayer = new XYMediaPlayer();
            xyMediaPlayer.setRequest(new XYMediaPlayer.Request() {
                @Override
                public void onSeekTimeChanged(int time) {
                    // Keeps the blocking target in step with seeks the engine adjusts itself.
                    blockingProgress = time;
                }
            });
            // A new main-looper handler per engine, bound weakly to this object.
            playerHandler = new PlayerHandler(Looper.getMainLooper(), PlayerAPIImpl.this);
            xyMediaPlayer.release();
            xyMediaPlayer.initPlayer(mPlayerStream, playerHandler, progress, displayContext, player.getSurfaceHolder(), bizPlayerFrom);
            Log.d("playerrrr", "initPlayer");
        }

        // Operable again even when the attach was only queued above.
        canNotOperate = false;
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                callBack.onPlayerEvent(storyboardWidth, storyboardHeight, (int) displayRect.width(), (int) displayRect.height(), previewWidth, previewHeight);
                for (SizeListener l : sizeListeners) {
                    RectF mRectF = new RectF(displayRect);
                    if (player != null) {
                        // Flipped or screenRect rects mirror against playHeight: playHeight 1200
                        // with top 100 and bottom 800 gives 400..1100. keepRatio rects shift by
                        // the view's top offset; any other rect is passed unchanged.
                        if (flipped || screenRect) {
                            mRectF.top = playHeight - displayRect.bottom;
                            mRectF.bottom = playHeight - displayRect.top;
                        } else if (keepRatio) {
                            mRectF.top = mRectF.top + player.getTopOffset();
                            mRectF.bottom = mRectF.bottom + player.getTopOffset();
                        }
                    }
                    l.onSizeChanged(mRectF);
                }
            }
        });
        // Forced, so listeners receive the duration after every build even when it is unchanged.
        updateTotalDuration(true, bizPlayerFrom, progress);

        Log.e(TAG, "createOrFillPlayer done");
    }

    /**
     * A null view is ignored and the previous one is kept. The listener resumes at seekTarget when
     * the surface is prepared again and blocks operations when playback ends. The callback is
     * first asked for a fill at previewPosition.
     */
    @Override
    public void attachPlayer(final IPlayer player, final IPlayerCreateCallback callback, final int previewPosition) {
        if (player == null) {
            return;
        }
        this.player = player;
        player.setIPlayerListener(new IPlayer.Listener() {
            @Override
            public void onPrepared() {
                notifyPlayerCreate(callback, new OperaParams(CreateOrFillPlayerFrom.SurfaceChanged, seekTarget));
            }

            @Override
            public void onPlayEnd() {
                canNotOperate = true;
            }
        });
        notifyPlayerCreate(callback, new OperaParams(CreateOrFillPlayerFrom.fillPlayer, previewPosition));
    }

    /**
     * A null callback is ignored.
     */
    public final void notifyPlayerCreate(IPlayerCreateCallback callback, OperaParams params) {
        if (callback != null) {
            callback.onPlayerCreate(params);
        }
    }

    /**
     * This listener receives errors from the surface poll and, in direct mode, the engine
     * observers.
     */
    @Override
    public void setEventListener(PlayerEventListener listener) {
        this.eventListener = listener;
    }
}
