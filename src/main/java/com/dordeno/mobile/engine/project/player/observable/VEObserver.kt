package com.dordeno.mobile.engine.project.player.observable

/**
 * 播放器 - 观察者模式
 * 该接口只是标识！没有任何需要实现的方法，仅仅是为了规范统一保证通知者的通用
 */
interface VEObserver
