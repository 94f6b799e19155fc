/*
 * Abstract callback that is given the new playback position as an int.
 */
package com.dordeno.mobile.engine.project.player;

public abstract class PlayerPositionListener {

    //时间回调
    public abstract void onPositionChanged(int pos);
}
