// Stand-in for the engine SDK's client (com.dordeno.engine.component.enginebasic.ESSdkClient; the SDK is not available here): holds the engine, the event listener and the transfer hooks that the app hands it
package com.dordeno.engine.component.enginebasic;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jallarix.engine.QEngine;

public final class ESSdkClient {
    private static final ESSdkClient INSTANCE = new ESSdkClient();

    private Context context;
    private Builder builder;

    public static ESSdkClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Builder builder) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.builder = builder;
    }

    public Context getContext() {
        return context;
    }

    public QEngine getEngine() {
        return builder == null ? null : builder.engine;
    }

    /**
     * Hands an SDK event to the app's listener; dropped until init has run.
     */
    public void onEvent(String eventName, HashMap<String, String> eventAttrs) {
        if (builder != null && builder.eventListener != null) {
            builder.eventListener.onEvent(eventName, eventAttrs);
        }
    }

    public interface EventListener {
        void onEvent(String eventName, HashMap<String, String> eventAttrs);
    }

    public interface TransferListener {
        void onResult(String taskId, boolean success);
    }

    public interface Uploader {
        void upload(List<String> files, String taskId, TransferListener listener);
    }

    public interface Downloader {
        void download(List<String> urls, String taskId, TransferListener listener);
    }

    public static final class Builder {
        QEngine engine;
        EventListener eventListener;
        Uploader uploader;
        Downloader downloader;

        public Builder setEngine(QEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder setEventListener(EventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public Builder setUploader(Uploader uploader) {
            this.uploader = uploader;
            return this;
        }

        public Builder setDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }
    }
}
