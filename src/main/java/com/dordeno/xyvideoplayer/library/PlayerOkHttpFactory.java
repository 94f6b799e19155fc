/*
 * Process-wide holder that turns a supplied OkHttp builder factory into builders sharing one
 * connection pool; nothing can be built until setClientFactory has been called.
 */
package com.dordeno.xyvideoplayer.library;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class PlayerOkHttpFactory {
    public volatile static PlayerOkHttpFactory instance;
    public ConnectionPool connectionPool;
    public ICreateOkHttpFactory clientFactory;
    public boolean initialized = false;
    /**
     * Double-checked locking on the volatile field creates the instance lazily, at most once
     * across threads.
     */
    public static PlayerOkHttpFactory getInstance() {
        if (instance == null) {
            synchronized (PlayerOkHttpFactory.class) {
                if (instance == null) {
                    instance = new PlayerOkHttpFactory();
                }
            }
        }
        return instance;
    }

    public OkHttpClient.Builder createClientBuilder() {
        if (clientFactory != null) {
            return clientFactory.newBuilder()
            .connectionPool(connectionPool);
        }
        // Null comes back while no factory is set, so callers must check isInitialized or the
        // result.
        return null;
    }

    public void setClientFactory(ICreateOkHttpFactory clientFactory) {
        this.clientFactory = clientFactory;
        // Each call makes a fresh pool, so builders created afterwards no longer share connections
        // with earlier ones.
        connectionPool = new ConnectionPool();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public interface ICreateOkHttpFactory {
        OkHttpClient.Builder newBuilder();

    }
}
