/*
 * Player-side receiver of the events that operations build. onRefresh takes a RefreshEvent whose
 * refreshType selects the action, from rebuilding the engine down to refreshing one effect or a
 * player request. The event's other fields carry that action's arguments.
 * BaseOperate.buildRefreshEvent produces these events and uses TYPE_REBUILD after a storyboard
 * swap. The listener also exposes the screen size, the player and calcScreenSize for deriving a
 * size from a source size.
 */
package com.dordeno.mobile.engine.work;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.project.player.IPlayer;
import com.dordeno.mobile.engine.project.player.PlayerAPI;

import app.player.OperaParams;
import app.player.observer.VEObserverWrapper;

import jallarix.engine.clip.QEffect;

public interface PlayerRefreshListener {

    /**
     * 编辑操作更改了播放器状态
     */
    void onRefresh(RefreshEvent event);

    VeMSize getScreenSize();

    IPlayer getPlayer();


    VeMSize calcScreenSize(VeMSize sourceScreen);

    enum OperaRefreshType {
        TYPE_NULL,
        /**
         * 重建引擎
         */
        TYPE_REBUILD,
        /**
         * 重开引擎
         */
        TYPE_REOPEN,
        /**
         * 重开Clip
         */
        TYPE_CLIP_REOPEN,
        /**
         * 刷新Display视图
         */
        TYPE_REFRESH_DISPLAY,
        /**
         * 刷新Display视图的屏幕部分
         */
        TYPE_REFRESH_SCREEN_RECT_DISPLAY,
        /**
         * 刷新Display视图和屏幕大小，并重新绑定
         */
        TYPE_REFRESH_SCREEN_AND_REBIND,
        /**
         * 刷新Clip
         */
        TYPE_REFRESH_CLIP,
        /**
         * 仅仅刷新一个Clip的特效
         */
        TYPE_REFRESH_CLIPEFFECT,
        /**
         * 仅仅刷新一个特效
         */
        TYPE_REFRESH_EFFECT,
        /**
         * 添加一条新的特效
         */
        TYPE_REFRESH_EFFECT_ADD,
        /**
         * 刷新所有的特效
         */
        TYPE_REFRESH_EFFECT_ALL,
        /**
         * 刷新所有的特效和Clip属性
         */
        TYPE_REFRESH_EFFECT_AND_CLIP_ALL,
        /**
         * 锁定特效
         */
        TYPE_LOCK_EFFECT,
        /**
         * 解锁特效
         */
        TYPE_UNLOCK_EFFECT,

        TYPE_PLAYER_SEEK,
        TYPE_PLAYER_CREATE,
        TYPE_PLAYER_DESTROY,
        TYPE_PLAYER_DEACTIVE_STREAM,
        TYPE_PLAYER_DO_OBSERVER,
        TYPE_PLAYER_GET_BITMAP

    }

    /**
     * Only seekTime, range and isAutoPlay start with explicit defaults (-1, null, false); every
     * other field takes the Java default until the building operation sets it.
     */
    class RefreshEvent {
        public boolean isDirty;
        public boolean isAutoPlay = false;
        public OperaRefreshType refreshType;
        public PlayerAPI.Control.SeekBoy seekBoy;
        public QEffect effect;
        public int clipIndex;
        public OperaParams createParams;
        public int seekTime = -1;
        public VeRange range = null;
        public boolean reSizeToSmall;
        public int reSizeDistance;
        public boolean pauseOnEnd;
        public int sourceType;
        public boolean needsReset;
        public VEObserverWrapper extraInfo;
        /**
         * Filled by buildRefreshEvent from the operation's value on both of its paths.
         */
        public int bizPlayerFrom;


        /**
         * Prints only some of the fields: isDirty, range, pauseOnEnd, sourceType, needsReset and
         * extraInfo are left out, and a null createParams prints as an empty string.
         */
        @Override
        public String toString() {
            return "RefreshEvent{" +
                    "refreshType=" + refreshType +
                    ", seekTime=" + seekTime +
                    ", isAutoPlay=" + isAutoPlay +
                    ", seekBoy=" + seekBoy +
                    ", effect=" + effect +
                    ", clipIndex=" + clipIndex +
                    ", createPlayerParams=" + (createParams == null ? "" : createParams.toString()) +
                    ", isReSizeToSmall=" + reSizeToSmall +
                    ", reSizeDistance=" + reSizeDistance +
                    ", bizPlayerFrom=" + bizPlayerFrom +
                    '}';
        }
    }
}
