/*
 * Contract for a preview player driven by a QStoryboard. The player is either created from a
 * storyboard or attached to an IPlayer view, reports through a PlayerEventListener, and hands out
 * a Control for seeking, range limits, speed and play/pause. Seek, size, position and progress
 * observers are held in Output registries, so each observer is added with register and kept only
 * once. SeekBoy values tag where a seek came from and are passed back to PlayerSeekCallback.
 */
package com.dordeno.mobile.engine.project.player;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QBitmap;
import jallarix.utils.QSize;

/**
 * 该类适用于Player的API部分
 */
public interface PlayerAPI {

    //创建播放器
    void createPlayer(QStoryboard storyboard, IPlayerCreateCallback callback, boolean isLoop, boolean isPlay, int srcToViewSizeMode, int previewType);

    //设置事件监听
    void setEventListener(PlayerEventListener listener);

    //销毁引擎
    void release();

    /**
     * Playback and seek operations are grouped behind Control rather than placed on this interface
     * itself.
     */
    Control getControl();

    int getState();

    VeMSize getDisplaySize();

    //获取当前预览区大小，View大小
    VeMSize getViewSize();

    VeMSize getStreamSize();

    boolean isPlayerReady();

    boolean isPlayerActive();

    QBitmap getCurrentFrame();

    /**
     * setFrame writes a QBitmap at a position, while drawFrame renders into the result bitmap
     * passed in, at the given output size.
     */
    void setFrame(int position, QBitmap qBitmap);

    void drawFrame(int outputWidth, int outputHeight, QBitmap result);

    QTransformInfo getTransformInfo(int mode);

    void setPlayEnabled(boolean isPlay);

    QSize getFrameSize(int frameState);

    void setLoop(boolean isLoop);

    void attachPlayer(IPlayer iPlayer, IPlayerCreateCallback callback, int previewPosition);

    IPlayer getPlayer();

    void clear();

    void setPaused(boolean isPlay);

    /**
     * Variant of createPlayer that takes a start time instead of a size mode and a preview type.
     */
    void createPlayerWithSeek(QStoryboard qStoryboard, IPlayerCreateCallback callback, boolean enable, boolean isPlay, int currentTime);

    void seekTo(int currentTime);

    /**
     * Registry of seek observers; each PlayerSeekCallback receives the SeekBoy of every seek.
     */
    Output<PlayerSeekCallback> getStateListeners();

    /**
     * Takes the narrower IFPlayer view, which has no position, duration or listener methods,
     * unlike the view given to attachPlayer.
     */
    void setPlayer(IFPlayer myPlayer);

    VeMSize getPreviewSize();

    Output<SizeListener> getSizeListeners();

    Output<PlayerPositionListener> getPositionListeners();

    Output<PlayerTotalProgressListener> getProgressListeners();

    /**
     * Unlike the Output getters, this returns a single refresh listener.
     */
    PlayerRefreshListener getRefreshListener();

    //获取当前播放时间点
    int getCurrentTime();

    //停止播放
    void stop();

    interface Control {
        /**
         * A field in an interface is implicitly public static final, so every implementation
         * shares this one monitor object.
         */
        Object LOCK = new Object();

        /**
         * 清除player相关操作
         */
        void clear();

        boolean isSeeking();

        boolean isPlaying();

        boolean isPrepared();

        void seekToFrame(int position);

        /**
         * 跳转到底streamSeek毫秒
         *
         * @param streamSeek 指时间轴上的时间相对于所有clip叠加时间而言，不是具体某段clip的起点
         */
        void seekWithSync(int streamSeek, SeekBoy seekBoy, boolean isSeekAllowed, IQEWorkSpace iqeWorkSpace);

        /**
         * Like seekWithSync, both of these seek forms take a SeekBoy naming the seek's origin,
         * along with an IQEWorkSpace.
         */
        void seekWithOffset(int targetOffset, SeekBoy seekBoy, int offset, IQEWorkSpace iqeWorkSpace);

        void seekToPosition(int position, SeekBoy seekBoy, IQEWorkSpace istein) ;

        boolean isPositionInClip(int pos, int begin, int end);

        /**
         * 根据现有的播放器，设定指定范围播放
         *
         * @param nStartMS  设定播放范围的起始时间点(单位：ms)
         * @param nEndMS    设定播放范围的结束时间点(单位：ms)
         * @param bAutoMove 是否自动将播放时间轴指定到起始位置
         */
        void setRange(final int nStartMS, final int nEndMS, boolean bAutoMove);

        /**
         * Range variant that takes a trim flag and a speed value instead of setRange's auto-move
         * flag.
         */
        void setRangeWithSpeed(int startMs, int endMs, boolean isTrimApply, int speed);

        boolean isInRange(int targetPos, int targetTime);

        int getTimeLinePosition();

        void seekWithWorkSpace(int index, SeekBoy iqeWorkSpace, int targetClipTimeLinePos, boolean targetMagicClipTrimLen, IQEWorkSpace repeatSpeedSmallTimeWorkSpace);

        int getPlayPosition();

        /**
         * 设置音量
         */
        void setVolume(int volume);

        int getTotalDuration();

        void updateDisplay();

        void reset();

        /**
         * 当前选中项值（clip、audio、adori）
         */
        void selectClip(int index);

        void updateClip(int index);

        void setPlaySpeed(int nPlayMode);

        boolean isLooping();

        boolean isTrimming();

        /**
         * Overload that takes a bizPlayerFrom code, the same parameter name PlayerSeekCallback
         * receives; the pause() further down takes none.
         */
        boolean pause(int bizPlayerFrom);

        /**
         * 开始播放
         */
        void play();

        int getCurrentPlayerTime();

        void setTrackEnabled(int index, boolean isEnable);

        void refresh();

        void applyEffect(int groupId, int id, boolean isWithPerf, QEffect qEffect);

        boolean pause();

        /**
         * Origin tags for a seek; new constants appended at the end leave the existing ordinals
         * unchanged.
         */
        enum SeekBoy {
            //播放器
            PLAYER,
            //大时间轴
            TIME_LINE,
            //小时间轴
            TIME_LINE_SMALL,
            //片段
            CLIP_BOARD,
            //音轨
            AUDIO_TAB,
            //排序
            AFTER_SORT,
            //引擎
            ENGINE,
            //微调
            FINE_TURN,
            //暂时流 后恢复
            TEMP_RESTORE,
            //通转效果返回 播放
            TRANS_SEEK_PLAY,
            EFFECT,
            ///app theme
            THEME,
            Button,
            MINI_PROGRESS_BAR,
            SURFACE_CHANGED,
            MAGIC_VOICE,
            EFFECT_MAGIC_VOICE,
            AUDIO_CLICK,
            CLIP_CLICK,
            VIDEO_TRIM_LINE,
            VIDEO_TRIM_BAR,
            COPY_AUDIO,
            RE_SEEK,
            KIT_TEXT,
            KIT_TRIM,
            PIP,
            TEXT_ANIM,
            FULL_SCREEN,
            AUDIO_NOISE,
            CLIP_SPEED,
            MASK,
            AUDIO_SPEED_SEEK_PLAY,
            // 编码视频，从某个时间点开始推帧。
            CODE_TO_NEAR_FRAME,
            EFFECT_FREEZE,
            RANGE_DRAG,
            MASK_TOUCH,
            COLLAGE_TRIM,
            MONITOR,
            CLIP_ANIMATION,
            CLIP_TRIM_LEFT
        }
    }
}
