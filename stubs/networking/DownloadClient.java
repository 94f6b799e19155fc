// Stand-in for Fast-Android-Networking's download client (AndroidNetworking.download …), which no
// reachable registry serves: downloads on OkHttp into dir/name, progress and result on the main
// thread, requests found again by their tag.
package networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

import monitor.MonitorConfigBuilder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadClient {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ConcurrentHashMap<Object, Call> running = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static MonitorConfigBuilder.MonitorConfig monitor;

    /**
     * The context is ignored and only the monitor config is kept, for the error events that fail
     * sends; Fast-Android-Networking's own initialize uses the context to set up its request
     * machinery.
     */
    public static void initialize(Context context, MonitorConfigBuilder.MonitorConfig config) {
        monitor = config;
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, dirPath, fileName);
    }

    public static void cancel(Object tag) {
        Call call = running.remove(tag);
        if (call != null) {
            call.cancel();
        }
    }

    public static boolean isRequestRunning(Object tag) {
        return running.containsKey(tag);
    }

    public static class Builder {
        final String url;
        final String dirPath;
        final String fileName;
        Object tag;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored: each download goes straight to OkHttp's dispatcher, whereas the
         * library uses it to order its queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    public static class DownloadRequest {
        private final Builder b;
        private DownloadProgressListener progressListener;

        DownloadRequest(Builder b) {
            this.b = b;
        }

        public DownloadRequest setDownloadProgressListener(DownloadProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            final Object tag = b.tag != null ? b.tag : b.url;
            Call call = client.newCall(new Request.Builder().url(b.url).build());
            // Only one call is kept per tag, so a later download with the same tag replaces the
            // entry and cancel(tag) reaches only that one, unlike the library, which cancels every
            // request carrying the tag.
            running.put(tag, call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    running.remove(tag);
                    fail(listener, new ANError(0, null, call.isCanceled() ? "requestCancelledError" : "connectionError", null, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            String body = response.body() != null ? response.body().string() : null;
                            fail(listener, new ANError(response.code(), body, "responseFromServerError", response, null));
                            return;
                        }
                        File dir = new File(b.dirPath);
                        dir.mkdirs();
                        File part = new File(dir, b.fileName + ".part");
                        final long total = response.body().contentLength();
                        long done = 0;
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                final long now = done;
                                if (progressListener != null) {
                                    main.post(() -> progressListener.onProgress(now, total));
                                }
                            }
                        }
                        File target = new File(dir, b.fileName);
                        target.delete();
                        if (!part.renameTo(target)) {
                            throw new IOException("cannot write " + target);
                        }
                        main.post(listener::onDownloadComplete);
                    } catch (IOException e) {
                        fail(listener, new ANError(0, null, "fileWriteError", response, e));
                    } finally {
                        running.remove(tag);
                        response.close();
                    }
                }
            });
        }

        private void fail(DownloadListener listener, ANError error) {
            if (monitor != null) {
                java.util.HashMap<String, String> map = new java.util.HashMap<>();
                map.put("url", b.url);
                map.put("error", error.getErrorDetail());
                monitor.onEvent("Dev_Download_Error", map);
            }
            main.post(() -> listener.onError(error));
        }
    }
}
