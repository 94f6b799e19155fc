/*
 * Checked exception for proxy and cache failures; every constructor appends LIBRARY_VERSION to the
 * message, and the cause-only form uses a fixed text as the message.
 */
package com.dordeno.xyvideoplayer.proxy;

/**
 * Exception caused [potentially] proxy and cache.
 */
public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". Version: ";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
