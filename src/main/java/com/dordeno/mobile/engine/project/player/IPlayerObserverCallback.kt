package com.dordeno.mobile.engine.project.player

import app.player.observer.VEObserverWrapper

/**
 * QEPlayerAPI 初始化时需要的回调对象
 */
interface IPlayerObserverCallback {
    /**
     * @param observer 预览观察者对象,通过这个对象来注册预览相关的回调
     */
    fun onObserverReady(observer: VEObserverWrapper)
}
