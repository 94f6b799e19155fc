package com.dordeno.mobile.component.oss.listener;

/**
 * 上传文件回调接口
 */
public interface FileUploadListener {

    /**
     * 上传成功回调
     *
     * @param localPath 资源本地地址
     * @param remoteURL 资源远程地址
     */
    void onUploadSuccess(String localPath, String remoteURL);

    /**
     * 上传失败回调
     *
     * @param localPath 本地资源地址
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onUploadFailure(String localPath, int errorCode, String msg);

    /**
     * 上传进度回调
     *
     * @param localPath    本地资源地址
     * @param uploadRadio  上传进度
     */
    void onUploadProgress(String localPath, int uploadRadio);
}
