/*
 * Progress, completion and error callbacks for one IDownloader download.
 */
package com.dordeno.mobile.platform.download;

import download.DownloadError;

public interface DownloadListener {
    void onProgress(long current, long total);

    void onComplete();

    void onError(DownloadError downloadError);
}
