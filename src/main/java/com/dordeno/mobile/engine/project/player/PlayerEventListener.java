/*
 * Receives player events wrapped in VEObserverWrapper, and errors as a code plus a message.
 */
package com.dordeno.mobile.engine.project.player;

import app.player.observer.VEObserverWrapper;

// 播放事件监听
public interface PlayerEventListener {
    void onEvent(VEObserverWrapper observerWrapper);
    void onError(int error, String errorMsg);
}
