// Stand-in for Fast-Android-Networking's download progress callback (no registry serves it).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
