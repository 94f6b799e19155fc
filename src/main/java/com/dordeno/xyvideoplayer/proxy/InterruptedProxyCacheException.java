/*
 * Subtype of ProxyCacheException for interrupted proxy cache work; all three constructors pass
 * straight to the parent, so messages get the same suffix.
 */
package com.dordeno.xyvideoplayer.proxy;

/**
 * Thrown when a proxy cache operation is interrupted.
 */
public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String message) {
        super(message);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedProxyCacheException(Throwable cause) {
        super(cause);
    }
}
