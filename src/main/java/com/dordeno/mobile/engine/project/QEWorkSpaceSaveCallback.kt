/*
 * Save callback in which only getSavePath must be implemented; the completion and error handlers
 * default to empty bodies.
 */
package com.dordeno.mobile.engine.project

/**
 * 工程保存的回调对象
 * savePath 为保存的路径
 */
interface QEWorkSpaceSaveCallback {
    fun onComplete() {}
    fun onError(errorCode: Int) {}
    fun getSavePath(): String
}
