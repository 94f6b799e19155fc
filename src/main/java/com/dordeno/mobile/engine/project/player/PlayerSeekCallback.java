/*
 * Seek lifecycle callback. onStart and onLoadingChanged have empty defaults, while start,
 * progress, end and cancel must be implemented, and each of these gets a position, the SeekBoy
 * origin and a bizPlayerFrom code.
 */
package com.dordeno.mobile.engine.project.player;

public abstract class PlayerSeekCallback {

    //准备开始时调用
    public void onStart(){};

    //开始时准备时调用
    public abstract void onSeekStart(int seekTime, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom);
    //完成
    public abstract void onSeekEnd(int curPos, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom);

    public abstract void onSeekProgress(int curPos, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom);
    //取消
    public abstract void onSeekCancel(int curPos, PlayerAPI.Control.SeekBoy seekBoy, int bizPlayerFrom);
    //loading 状态变化
    public  void onLoadingChanged(boolean isLoading){
    }
}
