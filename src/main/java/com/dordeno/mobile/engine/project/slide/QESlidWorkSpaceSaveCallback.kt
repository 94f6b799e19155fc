package com.dordeno.mobile.engine.project.slide

/**
 * 幻灯片序列化的回调接口
 */
interface QESlidWorkSpaceSaveCallback {
    /**
     * onComplete 序列化 或者时 onError 序列化都会调用
     */
    fun onComplete() {}

    /**
     * 序列化时有错误回调该接口, 回调该接口时不会导致 传回的 {@link QESlidWorkSpaceSaveCallback#onComplete()} 失效,请不要一直依赖该回调.
     * @param errorCode
     */
    fun onError(errorCode: Int) {}

    /**
     * 序列化后的路径
     * @return 序列化后的路径
     */
    fun getSavePath(): String
}
