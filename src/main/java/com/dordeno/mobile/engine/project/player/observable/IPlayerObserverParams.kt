package com.dordeno.mobile.engine.project.player.observable

/**
 * 播放观察者参数
 */
interface IPlayerObserverParams
