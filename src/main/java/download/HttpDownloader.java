/*
 * Download backend that lazily initialises the shared DownloadClient and starts file downloads
 * into the directory and file name taken from the request. It bridges the client's progress,
 * completion and error events to the platform DownloadListener. Every public method calls initOnce
 * first, so whichever runs first performs the setup.
 */
package download;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dordeno.mobile.platform.download.DownloadListener;
import com.dordeno.mobile.platform.download.IDownloader;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.monitor.model.MonitorType;

import monitor.MonitorConfigBuilder;
import networking.DownloadClient;

/**
 * http下载器
 */
public class HttpDownloader implements IDownloader {
    /**
     * Volatile, and set only inside the synchronized initOnce.
     */
    public volatile boolean started = false;

    @Override
    public void download(DownloadRequest request,final DownloadListener downloadListener) {
        initOnce();
        // The request itself is the tag, and it is the same object later passed to cancel and
        // isRequestRunning.
        DownloadClient.download(request.url, request.dirPath, request.fileName)
                .setTag(request)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Progress is forwarded as raw byte counts; a null listener just skips it.
                        if (downloadListener != null) {
                            downloadListener.onProgress(bytesDownloaded, totalBytes);
                        }
                    }
                })
                .startDownload(new DownloadListenerAdapter(downloadListener));
    }

    /**
     * 取消下载
     * @param request 下载的请求
     */
    @Override
    public void cancel(DownloadRequest request) {
        initOnce();
        DownloadClient.cancel(request);
    }

    /**
     * 是否正在下载
     * @param request 下载请求
     * @return boolean 下载中则返回true
     */
    @Override
    public boolean isDownloading(DownloadRequest request) {
        initOnce();
        return DownloadClient.isRequestRunning(request);
    }

    /**
     * Synchronized so that concurrent first calls initialise the client once; started is set
     * before initialize, so a failing initialize is not retried.
     */
    public final synchronized void initOnce() {
        if(started) {
            return;
        }
        started = true;
        DownloadClient.initialize(DordeNoHttpCore.getHttpContext(),
                MonitorConfigBuilder.create(DordeNoHttpCore.getHttpConfig().kvEventListener,MonitorType.MidDownloader)
                        .build());
    }

    /**
     * Converts the client's callbacks into platform listener calls; with a null listener every
     * event is dropped.
     */
    public static class DownloadListenerAdapter implements com.androidnetworking.interfaces.DownloadListener {

        public DownloadListener listener;

        public DownloadListenerAdapter(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadComplete() {
            if(listener!=null) {
                listener.onComplete();
            }
        }

        @Override
        public void onError(ANError error) {
            if(listener!=null) {
                // Copies the code, body, detail and raw response from ANError into a DownloadError
                // for the platform listener.
                DownloadError downloadError = new DownloadError();
                downloadError.errorCode = error.getErrorCode();
                downloadError.errorBody = error.getErrorBody();
                downloadError.errorDetail = error.getErrorDetail();
                downloadError.response = error.getResponse();
                listener.onError(downloadError);
            }
        }
    }
}
