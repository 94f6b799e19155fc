package com.dordeno.mobile.platform.download;

import download.DownloadRequest;

/**
 * Downloads a file to a directory, one request at a time per url.
 */
public interface IDownloader {
    void download(DownloadRequest request, DownloadListener listener);

    void cancel(DownloadRequest request);

    boolean isDownloading(DownloadRequest request);
}
